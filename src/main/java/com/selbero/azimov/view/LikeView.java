/*
 * Toggles a like on a SocialMessage when tapped and shows the result as an icon and, if a count
 * view is set, as the like count. Each toggle updates the message and SocialLikesStore and sends
 * an analytics event. It also schedules a likes sync one second later, cancelling any sync still
 * pending from this view so quick taps give one sync. setMessage must come first, since clicks do
 * nothing without a message. The view is registered on the bus only while attached to a window.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.model.SocialLikesStore;
import com.selbero.azimov.model.SocialMessage;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.SocialMessageApi;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Like view
 */
public class LikeView extends AppCompatImageView {

    private SocialMessage message;
    private AtomicBoolean liked = new AtomicBoolean(false);
    /**
     * One scheduler thread is shared by every LikeView; each view tracks only its own pending
     * task.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> pendingTask;
    private TextView countView;
    private View.OnClickListener clickListener;

    public LikeView(@NonNull Context context) {
        super(context);
        setupClickListener();
    }

    /**
     * Setup default click listener
     */
    private void setupClickListener() {
        // Installed through super so the setOnClickListener override below cannot replace it; the
        // caller's listener runs after the toggle.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message != null) {
                    toggleLike();
                    // propagate to promoted click listener
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            }
        });
    }

    /**
     * Toggle like
     */
    private void toggleLike() {

        liked.set(!liked.get());
        message.setLiked(liked.get());
        refresh();

        // remembers whether we liked this message
        SocialLikesStore.getInstance().setLiked(message.getUuid(), liked.get());

        if (pendingTask != null) {
            // Cancelling with interruption stops a sync that has not started, and a task that has
            // begun but not passed the interrupted check returns without syncing: taps at 0 s and
            // 0.5 s leave a single sync at 1.5 s.
            pendingTask.cancel(true);
        }

        pendingTask = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                if (Thread.interrupted()) {
                    return;
                }
                SocialMessageApi.getInstance().syncLikes();
            }
        }, 1, TimeUnit.SECONDS);

        Product
                .getInstance()
                .getAnalyticsManager()
                .trackEvent(
                        new GenericAnalyticEvent(
                                "/psn_message",
                                "Liked PSN Message",
                                liked.get() ? "liked" : "like removed"));

    }

    /**
     * Update icon status
     */
    private void updateIcon() {
        setImageDrawable(Theme.DrawableBuilder.fromResId(liked.get() ? R.drawable.icon_like_on
                : R.drawable.icon_like).build());
    }

    /**
     * Update count
     */
    private void updateCount() {
        if (countView == null) {
            return;
        }
        // A zero count hides the text but, with INVISIBLE, keeps its space in the layout.
        if (message.getLikeCount() > 0) {
            countView.setText(String.valueOf(message.getLikeCount()));
            countView.setVisibility(VISIBLE);
        } else {
            countView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusProvider.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Sets message
     * @param message
     */
    public void setMessage(SocialMessage message) {
        this.message = message;
        // liked unless the message is flagged as not liked
        liked.set(!this.message.isNotLiked());
        // check store
        if (SocialLikesStore.getInstance().isLiked(message.getUuid())) {
            // The store can only turn liked on; a message the store does not mark as liked keeps
            // the state derived from isNotLiked.
            liked.set(true);
        }
        // refresh
        refresh();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The listener is kept for the internal click handler instead of replacing it, and is
        // called only when a message is set.
        this.clickListener = l;
    }

    /**
     * Sets the view that shows the like count
     */
    public void setTextView(TextView countView) {
        // The count appears on the next refresh, setMessage or toggle.
        this.countView = countView;
    }

    /**
     * Refresh view
     */
    public void refresh() {
        updateIcon();
        updateCount();
    }

    public LikeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public LikeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }
}
