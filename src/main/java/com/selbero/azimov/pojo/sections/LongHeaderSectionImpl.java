package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventCategory;
import com.selbero.azimov.util.ViewUtil;

/**
 * A header section for an {@link Event} that shows its name, its subtitle and its category on separate lines.
 */
public class LongHeaderSectionImpl extends DetailsSectionImpl {

    /**
     * Construct with {@link Cursor}, {@link DetailsView} and {@link DataObject}
     *
     * @param categoryCursor The {@link Cursor}
     * @param dv             The {@link DetailsView} this section is attached to
     * @param dataObject     The {@link DataObject} the {@link Cursor} is for
     */
    public LongHeaderSectionImpl(Cursor categoryCursor, DetailsView dv, DataObject dataObject) {
        super(categoryCursor, dv, dataObject);
    }

    /**
     * The data object must be an Event, because it is cast to one below. Any other type throws.
     */
    @Override
    protected View createSectionView(ViewGroup parent) {
        // the view container
        final View container
                = LayoutInflater.from(getContext())
                .inflate(R.layout.details_header_long_category, parent, false);

        // the main header text
        TextView headerTxt = (TextView) container.findViewById(R.id.header_name);
        TextView subtitleTxt = (TextView) container.findViewById(R.id.subtitle);

        // style details header
        ViewUtil.styleDetailsHeader(
                getActivity(), container, "", "",
                R.color.details_header_textColor, R.color.details_header_subtitle_textColor
        );

        // fill in default text
        headerTxt.setText(dataObject.name());
        subtitleTxt.setText(dataObject.getSubtitle());

        // set the category
        final Event event = (Event) dataObject;
        final EventCategory category = event.getCategoryWithColor();

        if (category != null) {
            final String backgroundColor = category.getBackgroundColor();
            final String textColor = category.getTextColor();
            // The category label is shown only when both colors are non-empty. Otherwise it keeps
            // its layout defaults.
            if (!TextUtils.isEmpty(backgroundColor) && !TextUtils.isEmpty(textColor)) {
                final TextView categoryTxt = (TextView) container.findViewById(R.id.details_header_text_category);
                Integer backgroundColorInt = ViewUtil.parseHexColor(backgroundColor);
                // A color that fails to parse is skipped. The label still shows, using the
                // layout's color for that property.
                if (backgroundColorInt != null)
                    categoryTxt.setBackgroundColor(backgroundColorInt);
                final Integer textColorInt = ViewUtil.parseHexColor(textColor);
                if (textColorInt != null) {
                    categoryTxt.setTextColor(textColorInt);
                }
                categoryTxt.setText(category.name());
                categoryTxt.setVisibility(View.VISIBLE);
            }
        }
        return container;
    }

}
