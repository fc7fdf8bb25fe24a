/*
 * Shows a card with a message, a dismiss button and an action button, sized to fill the holder or
 * to 496 dp on tablets. create builds the card and pins it to the bottom centre of a
 * RelativeLayout holder. slideIn then animates it up from below. Either button animates it back
 * down and removes it from its parent once that animation ends. The action button also passes its
 * click on to the listener given through setActionListener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;

public class BottomSheetRequestView extends CardView {
    
    private TextView messageView;
    private TextView dismissButton;
    private TextView actionButton;
    private OnClickListener actionListener;
    
    /**
     * Shared by slideIn and hideAndRemove, so entry and exit use the same easing and the same 250
     * ms length.
     */
    private Interpolator interpolator = new FastOutSlowInInterpolator();
    private long animationDuration = 250;

    public BottomSheetRequestView(Context context) {
        super(context);
        initViews();
    }

    private void hideAndRemove() {
        // Moves the card down by its own height, so it ends fully below its resting place. Removal
        // waits for onAnimationEnd so the exit can be seen.
        ViewCompat.animate(BottomSheetRequestView.this).translationY(BottomSheetRequestView.this.getHeight()).setInterpolator(interpolator).setDuration(animationDuration).setListener(new ViewPropertyAnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(View view) {
                super.onAnimationEnd(view);

                // remove once the sliding effect is finished
                final ViewGroup parent = ((ViewGroup) view.getParent());
                // The card may have left its parent before the animation ends, for example when
                // createTagged replaces it, so removal is skipped when there is no parent.
                if(parent != null) {
                    parent.removeView(view);
                }
            }
        }).start();
    }

    private void initViews() {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the layout's children become children of this card and the
        // findViewById calls below can reach them.
        layoutInflater.inflate(R.layout.view_bottom_sheet_request, this, true);

        messageView = (TextView) findViewById(R.id.tv_message);
        dismissButton = (TextView) findViewById(R.id.btn_dismiss);
        actionButton = (TextView) findViewById(R.id.btn_action);

        // init buttons
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAndRemove();
            }
        });

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit animation starts first and runs asynchronously, so the listener runs
                // while the card is still attached. The listener receives the action button as its
                // view.
                hideAndRemove();
                if(actionListener != null) {
                    actionListener.onClick(view);
                }
            }
        });

        // setup card view
        setCardElevation(4.0f);
        // setCardElevation takes pixels, so the elevation is 4 px, not 4 dp. A radius of 0 gives
        // square corners.
        setRadius(0.0f);
        setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_bottom_sheet_request));
    }

    /**
     * Returns false and does nothing when the card has no parent, as after create with a null
     * holder. getHeight() is 0 before the first layout pass; then the start offset is 0 and no
     * slide is seen.
     */
    public boolean slideIn() {
        final ViewGroup parent = ((ViewGroup) getParent());
        if(parent != null) {
            // slide in the view
            ViewCompat.setTranslationY(BottomSheetRequestView.this, this.getHeight());
            ViewCompat.animate(BottomSheetRequestView.this).translationY(0).setInterpolator(interpolator).setDuration(animationDuration).start();
        }

        return (parent != null);
    }

    public BottomSheetRequestView setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public BottomSheetRequestView setActionListener(OnClickListener listener) {
        actionListener = listener;
        return this;
    }

    /**
     * A null holder gives a card with its message but with no parent and no layout params. slideIn
     * on that card returns false.
     */
    public static BottomSheetRequestView create(RelativeLayout holder, String message, Context context) {
        // create instance and set message
        final BottomSheetRequestView bottomSheetRequestView = new BottomSheetRequestView(context);
        bottomSheetRequestView.setMessage(message);

        // bind to holder if it is not null
        if(holder != null) {
            // get view width
            final int width = Util.isTablet() ? Util.dipToPixels(496) : ViewGroup.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

            // setup alignment
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

            // bind
            bottomSheetRequestView.setLayoutParams(lp);
            holder.addView(bottomSheetRequestView);
        }

        return bottomSheetRequestView;
    }
}
