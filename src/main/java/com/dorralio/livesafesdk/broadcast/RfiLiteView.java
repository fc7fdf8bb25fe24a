/*
 * Compound view that inflates three TipCircle children and shows one tip type per circle. Each
 * constructor calls init, which fills the circles list in layout order; displayTipTypes and
 * setListener both rely on that list.
 */
package com.dorralio.livesafesdk.broadcast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dorralio.livesafesdk.R;
import com.dorralio.livesafesdk.tip.TipType;

import java.util.ArrayList;
import java.util.List;

public class RfiLiteView extends FrameLayout {
    TipCircle one;
    TipCircle two;
    TipCircle three;

    List<TipCircle> circles;

    public void displayTipTypes(List<TipType> tipTypes) {
        int count = tipTypes.size();

        // Only the first three tip types are shown, and circles past the end of the list are
        // hidden. With two types, i = 2 gives 2 - 1 < 2, so the third circle is hidden; an empty
        // list hides all three.
        for (int i = 0; i < 3; i++) {
            TipCircle circle = circles.get(i);

            if (count - 1 < i) circle.setVisibility(GONE);
            else {
                TipType tipType = tipTypes.get(i);

                circle.setVisibility(VISIBLE);
                circle.setTipType(tipType);
            }
        }
    }

    public void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaches the inflated layout to this view, so the circle IDs below are found in it.
        layoutInflater.inflate(R.layout.ls_rfi_lite, this, true);

        one = (TipCircle) findViewById(R.id.circle_one);
        two = (TipCircle) findViewById(R.id.circle_two);
        three = (TipCircle) findViewById(R.id.circle_three);

        circles = new ArrayList<>();
        circles.add(one);
        circles.add(two);
        circles.add(three);
    }

    public RfiLiteView(Context context) {
        super(context);
        init(context);
    }

    public RfiLiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RfiLiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setListener(ClickListener listener) {
        for (TipCircle circle : circles) {
            // Every circle gets the same listener, replacing any earlier one.
            circle.clickListener = listener;
        }
    }

    public interface ClickListener {
        public void tipClicked(TipType tipType);
    }
}
