/*
 * Builds a small RelativeLayout that shows a contact's initials, an optional icon above them, and
 * a background and text color chosen by a WatcherStatus. Its constructors inflate ls_initials_view
 * into the view itself; onFinishInflate then looks up the children, hides the icon and applies
 * LIST_MODE. populateView fills the initials from a name, setIcon shows or hides the top icon and
 * resizes the initials to suit, and updateContactStatus swaps the styling. The one-argument
 * constructor calls onFinishInflate itself, since the framework only calls it after XML inflation.
 */
package com.dorralio.livesafesdk.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.utils.NameUtils;

/**
 * Custom view for showing the initials of a contact with an optional icon on top.
 */
public final class ContactInitialView extends RelativeLayout {

    /**
     * Contact status.
     */
    public enum WatcherStatus {
        /**
         * LIST_MODE is the status applied when the view finishes inflating.
         */
        PASSIVE, NOT_PRESENT, PRESENT, LIST_MODE
    }

    /**
     * Both child views stay null until onFinishInflate, so calling populateView, setIcon or
     * updateContactStatus earlier throws.
     */
    private ImageView ivTopIcon;
    private TextView tvInitials;
    /**
     * A null icon means no top icon is shown.
     */
    private Drawable icon;
    private WatcherStatus watcherStatus;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // By the time this runs, the constructor has already attached the children of
        // ls_initials_view, so these lookups find them.
        tvInitials = (TextView) findViewById(R.id.tvInitials);
        ivTopIcon = (ImageView) findViewById(R.id.ivTopIcon);
        // icon is still null here, so this hides the top icon and sets the initials to 10sp.
        updateImage();
        updateContactStatus(WatcherStatus.LIST_MODE);
    }

    public ContactInitialView(Context context) {
        super(context);
        inflateView(context, null);
        init(context);
        // Views created in code never get onFinishInflate from the framework, so it is called
        // here; the XML constructors rely on the framework's call instead.
        onFinishInflate();
    }

    public ContactInitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView(context, attrs);
        init(context);
    }

    public ContactInitialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context, attrs);
        init(context);
    }

    private void inflateView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children are added straight into this
        // RelativeLayout; attrs is not used.
        inflater.inflate(R.layout.ls_initials_view, this, true);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
    }

    private void updateImage() {
        if (icon == null) {
            ivTopIcon.setVisibility(GONE);
            // setTextSize(int) uses sp, giving 10sp alone and 9sp when the icon takes space above
            // the text.
            tvInitials.setTextSize(10);
        } else {
            ivTopIcon.setVisibility(VISIBLE);
            ivTopIcon.setImageDrawable(icon);
            tvInitials.setTextSize(9);
        }
    }

    /**
     * Populate the view for the given name.
     * @param name String
     */
    public void populateView(String name) {
        // Shows NameUtils.getInitials(name) unchanged.
        tvInitials.setText(NameUtils.getInitials(name));
    }

    /**
     * Sets an icon for the top of the view.
     * @param drawable Drawable
     */
    public void setIcon(Drawable drawable) {
        this.icon = drawable;
        // Passing null hides the icon again and restores the 10sp text.
        updateImage();
    }

    public WatcherStatus getWatcherStatus() {
        return watcherStatus;
    }

    /**
     * Updates the status of the watcher.
     * @param status WatcherStatus used for visual and color changes.
     */
    public void updateContactStatus(WatcherStatus status) {
        this.watcherStatus = status;
        // A null status throws here, since a switch on a null enum throws NullPointerException.
        switch (status) {
            case PASSIVE:
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ls_gray_circle));
                tvInitials.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case PRESENT:
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ls_selector_initials_watching_bk));
                tvInitials.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case NOT_PRESENT:
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ls_selector_initials_invited_bk));
                tvInitials.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case LIST_MODE:
                setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ls_selector_initials_bk));
                // A ColorStateList lets the text color follow the view's drawable state, matching
                // the selector background set just above.
                tvInitials.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.gray_to_white));
        }
    }
}
