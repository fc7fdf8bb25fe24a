package com.selbero.azimov.view;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.EllipseHolder;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Util;

/**
 * The "N+" chip that ends a row of tags cut at its line limit. A tap opens the object, whose
 * details show all of its tags.
 */
public class MoreTagsView implements EllipseHolder {

    private final TextView textView;
    private final Nav nav;
    private DataObject dataObject;

    public MoreTagsView(DataObject dataObject, int count, Nav nav) {
        this.dataObject = dataObject;
        this.nav = nav;

        // Styled like a TagView chip
        textView = new TextView(Controller.getAppContext());
        textView.setBackgroundResource(R.drawable.tag_bg);
        int padding = Util.dipToPixels(4);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(ContextCompat.getColor(Controller.getAppContext(), R.color.tag_text_color));
        textView.setOnClickListener(v -> {
            Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent(this.nav, "More Tags Clicked", null));
            this.dataObject.openInNavigation();
        });
        setEllipseSize(count);
    }

    /**
     * The object the chip opens, for a recycled row
     */
    public void setDataObject(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    @Override
    public View getView() {
        return textView;
    }

    @Override
    public void setEllipseSize(int size) {
        textView.setText(size + "+");
    }
}
