/*
 * Shows only the first character of each section string as the fast-scroll title.
 */
package com.pritelor.core.view.list;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class SectionScrollIndicator extends SectionTitleIndicator<String> {

    public SectionScrollIndicator(Context context) {
        super(context);
    }

    public SectionScrollIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionScrollIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSection(String section) {
        // An empty section makes substring(0, 1) throw StringIndexOutOfBoundsException, and a null
        // section throws NullPointerException.
        setTitleText(section.substring(0, 1));
    }
}
