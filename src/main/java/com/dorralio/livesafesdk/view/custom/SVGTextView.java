package com.dorralio.livesafesdk.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A count text beside an icon (the layout's compound drawable), as the media indicator shows it.
 */
public class SVGTextView extends AppCompatTextView {

    public SVGTextView(Context context) {
        super(context);
    }

    public SVGTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
