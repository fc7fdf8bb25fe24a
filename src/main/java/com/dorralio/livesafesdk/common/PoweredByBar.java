/*
 * Footer bar that inflates its layout into itself and, once attached, pins itself 40dp tall across
 * the bottom of its parent in gray, hidden for host packages that ThemedActivity.isZensaRixApp
 * matches.
 */
package com.dorralio.livesafesdk.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dorralio.livesafesdk.R;

public class PoweredByBar extends RelativeLayout {

    public PoweredByBar(Context context) {
        super(context);
        inflate(context);
        // Only this code-only constructor calls onFinishInflate itself; inflation from XML gets
        // that call from LayoutInflater.
        onFinishInflate();
    }

    public PoweredByBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public PoweredByBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    private void inflate(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ls_powered_by_bar, this, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // 40dp is converted to pixels by screen density, so at density 2.0 the bar is 80px tall.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, this.getResources().getDisplayMetrics());
        // The layout params are replaced on every attach, overriding any size given in XML;
        // ALIGN_PARENT_BOTTOM takes effect only inside a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        setLayoutParams(layoutParams);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.powered_by_gray));

        // Hidden when the host package is one listed in ThemedActivity.isZensaRixApp.
        if(ThemedActivity.isZensaRixApp(getContext())) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }
}
