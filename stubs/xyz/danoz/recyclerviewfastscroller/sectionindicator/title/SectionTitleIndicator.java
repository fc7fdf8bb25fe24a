// Stand-in for recyclerviewfastscroller's SectionTitleIndicator: the bubble beside a fast scroller that shows the section being dragged to.
package xyz.danoz.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class SectionTitleIndicator<T> extends FrameLayout {

    private final TextView title;

    public SectionTitleIndicator(Context context) {
        this(context, null);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setBackgroundColor(Color.DKGRAY);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(INVISIBLE);
    }

    /** Shows the section: the object that the list's SectionIndexer gives for the position. */
    public abstract void setSection(T section);

    public void setTitleText(String text) {
        title.setText(text);
    }

    /** Moves the bubble to the height of the scroll progress (0 = top, 1 = bottom of its parent). */
    public void setProgress(float progress) {
        View parent = (View) getParent();
        if (parent != null) {
            setY(progress * Math.max(0, parent.getHeight() - getHeight()));
        }
    }
}
