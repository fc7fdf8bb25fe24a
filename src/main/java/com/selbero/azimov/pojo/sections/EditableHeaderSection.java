/*
 * Builds the editable header of an attendee profile, with first and last name fields and an
 * optional picture. setupHeader inflates the edit layout, fills the fields from the Attendee,
 * applies the themed text color and picks the picture view. getValues later reads the two fields,
 * so setupHeader must have run first.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.selbero.azimov.R;
import com.selbero.azimov.enums.HeaderType;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Theme;

import java.util.HashMap;
import java.util.Map;

/**
 * Header view for member profile editing.
 *
 */
public class EditableHeaderSection extends HeaderSectionImpl implements EditableSection {

    /**
     * Both fields are assigned only in setupHeader, and getValues dereferences them.
     */
    private EditText firstNameField;
    private EditText lastNameField;

    public EditableHeaderSection(Cursor cursor, DetailsView fragment, DataObject attendee) {
        super(cursor, fragment, attendee);
    }

    /**
     * Blank fields are left out of the map, so an empty name is not reported as an empty string.
     */
    @Override
    public Map<? extends String ,? extends String> getValues(){
        final Map<String, String> map = new HashMap<>();
        final String fn = firstNameField.getText().toString();
        final String ln = lastNameField.getText().toString();

        if(!TextUtils.isEmpty(fn)){
            map.put("first_name", fn);
        }

        if(!TextUtils.isEmpty(ln)){
            map.put("last_name", ln);
        }

        return map;
    }

    /**
     * Casts dataObject, so the section must be built with an Attendee.
     */
    protected String getFirstName(){
        return ((Attendee) dataObject).getFirstName();
    }

    public String getLastName(){
        return ((Attendee) dataObject).getLastName();
    }


    @Override
    protected View setupHeader(HeaderType overrideHeaderType, View parent, int textGravity){
        // Always inflates the attendee edit layout, whatever header type override is passed in.
        final View v = View.inflate(parent.getContext(), R.layout.attendee_edit_details_header, null);

        // setup first name
        firstNameField = (EditText) v.findViewById(R.id.first_name);
        firstNameField.setText(getFirstName());
        // The first name field takes focus when the header is built.
        firstNameField.requestFocus();

        lastNameField = (EditText) v.findViewById(R.id.last_name);
        lastNameField.setText(getLastName());

        final Theme.GetColor theme = Theme.GetColor.of(getContext());
        theme.setDefaultRes(R.color.edit_details_header_textColor);
        // If the theme yields no color, the text colors from the layout are kept.
        final Integer textColor = theme.asInteger();

        if(textColor != null){
            firstNameField.setTextColor(textColor);
            lastNameField.setTextColor(textColor);
        }

        // A TITLE header hides the picture background and clears pictureView before loadImage
        // runs; other types use the thumb view.
        if(getHeaderType() == HeaderType.TITLE){
            pictureView = null;
            v.findViewById(R.id.detail_picture_bg).setVisibility(View.GONE);
        } else {
            pictureView = (ImageView) v.findViewById(R.id.thumb);
        }

        loadImage(false);

        return v;
    }

    @Override
    protected View createSectionView(ViewGroup parent){
        // Passes a null override and the default gravity into setupHeader.
        return setupHeader(null, parent, getTextGravity(null));
    }

    /**
     * Grouping is turned off for this header.
     */
    @Override
    protected boolean shouldApplyGrouping(){
        return false;
    }
}
