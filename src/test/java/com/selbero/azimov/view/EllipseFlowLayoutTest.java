package com.selbero.azimov.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.interfaces.EllipseHolder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EllipseFlowLayoutTest {

    /** A message's likers, added as its row binds, show in the order they were added. */
    @Test
    public void namesShowInTheOrderAdded() {
        EllipseFlowLayout layout = layoutOf(List.of("Ann,", "Bob,", "Cy"));
        layout.setMaxLines(2);
        // each frame moves one queued name in
        for (int i = 0; i < 3; i++) {
            frame(layout);
        }
        assertEquals(List.of("Ann,", "Bob,", "Cy"), AppRunner.texts(layout));
    }

    /** With no line limit set, a single name shows, not an ellipsis in its place. */
    @Test
    public void withoutALineLimitANameShows() {
        EllipseFlowLayout layout = layoutOf(List.of("Ann"));
        frame(layout);
        assertEquals(List.of("Ann"), AppRunner.texts(layout));
    }

    /** A layout holding the names, whose ellipsis reads "N+" for N names left out. */
    private static EllipseFlowLayout layoutOf(List<String> names) {
        Context context = RuntimeEnvironment.getApplication();
        EllipseFlowLayout layout = new EllipseFlowLayout(context);
        TextView ellipse = new TextView(context);
        layout.setEllipseView(new EllipseHolder() {
            @Override public View getView() { return ellipse; }
            @Override public void setEllipseSize(int size) { ellipse.setText(size + "+"); }
        });
        for (String name : names) {
            TextView text = new TextView(context);
            text.setText(name);
            layout.addView(text);
        }
        return layout;
    }

    /** One frame: the layout is measured 1000 pixels wide, laid out and drawn. */
    private static void frame(EllipseFlowLayout layout) {
        layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 1000, layout.getMeasuredHeight());
        layout.draw(new Canvas());
    }
}
