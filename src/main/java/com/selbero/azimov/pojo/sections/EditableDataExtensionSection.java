/*
 * Shows a data extension section in edit mode and reports what the user entered as a single
 * key/value pair. createAdapter switches the adapter into edit mode, and getValue reads its input
 * views. A typed text value takes precedence; the checked radio answer is used only when the text
 * is empty, and link styles get an http prefix before the value is returned. When the loader
 * yields no rows, a one-row blank cursor is swapped in so the editable row is still drawn.
 */
package com.selbero.azimov.pojo.sections;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DataExtensionAdapter;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Editable form of an extension section; getValues reports the entered value keyed by the
 * extension name returned from getExtensionKey.
 */
public class EditableDataExtensionSection extends DataExtensionSection implements EditableSection{

    public EditableDataExtensionSection(Cursor cursor, DetailsView fragment, DataObject data) {
        super(cursor, fragment, data);
    }

    /**
     * Returns at most one entry, keyed by the extension name: an empty key or a null value gives
     * an empty map, so nothing is submitted for this section.
     */
    @Override
    public Map<? extends String ,? extends String> getValues(){
        final String key = getExtensionKey();
        final String value = getValue();

        Map<String, String> out = new HashMap<>();

        if(Util.isNotEmpty(key) && value != null){
            out.put(key, parseStyleOptions(value));
        }

        return out;
    }

    /**
     * The parent's adapter is cast to DataExtensionAdapter, so it must be that type or null. Edit
     * mode is switched on here so that getValue later finds input views to read.
     */
    @Override
    protected RowAdapter createAdapter() {
        final DataExtensionAdapter adapter = (DataExtensionAdapter) super.createAdapter();
        if(adapter != null) {
            adapter.enableEditMode();
        }
        return adapter;
    }

    public String getExtensionKey(){
        return extensionName;
    }

    /**
     * The text input is read first, and the radio answer only if that text is empty. For example,
     * blank text with a checked button tagged 1 returns the second entry of the "answers" JSON
     * array.
     */
    public String getValue(){
        String value = "";
        final DataExtensionAdapter adapter = (DataExtensionAdapter)this.adapter;
        value = readInputText(adapter, value);
        if(TextUtils.isEmpty(value)) {
            value = readRadioAnswer(adapter, value);
        }
        return value;
    }

    @Override
    public DetailsSection.Status getStatus(){
        return DetailsSection.Status.VISIBLE;
    }

    /**
     * Calls the parent only when rows exist; otherwise the adapter is given a placeholder so an
     * editable row can still be shown.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(data.getCount() > 0){
            super.onLoadFinished(loader, data);
        } else {
            // fill in the first item as empty
            final MatrixCursor extra = new MatrixCursor(new String[]{
                    BaseColumns._ID,
                    "value",
                    "title",
                    "subtitle",
                    "link",
                    "picture_url",
                    "table_name",
                    "serial_ref"
            }, 1);

            // The values follow the column order above: -1 for _ID and serial_ref, and empty
            // strings for every text column.
            extra.addRow(new Object[]{-1, "", "", "", "", "", "", -1});

            if( adapter != null) {
                adapter.changeCursor(extra);
            }

            // refresh runs even when adapter is null, so the section view is updated in both
            // cases.
            refresh();
        }
    }

    /**
     * Only the web and three social link styles are passed through Util.ensureHttpPrefix; all
     * other styles return the value unchanged.
     */
    private String parseStyleOptions(String value) {
        switch (style){
            case ACTION_WEB:
            case ACTION_LINKEDIN:
            case ACTION_FACEBOOK:
            case ACTION_TWITTER:
                value = Util.ensureHttpPrefix(value);
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Looks up the checked button, reads its answer index tag, and returns that entry of the
     * section JSON's "answers" array. With no group, no checked button, a negative index, or a
     * JSON error, the value passed in is returned unchanged.
     */
    private String readRadioAnswer(DataExtensionAdapter adapter, String value) {
        final RadioGroup radioGroup = adapter.getAnswersGroup();
        if(radioGroup != null){
            try {
                final JSONArray jsonArray = getJson().getJSONArray("answers");
                final View button = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                if(button != null){
                    // The tag must have been set as an Integer on each answer button for this cast
                    // to work.
                    final int answerIdx = (Integer) button.getTag(R.id.tag_answer_index);
                    if(answerIdx >= 0){
                        value = jsonArray.getString(answerIdx);

                    }
                }
            } catch (JSONException e) {
                // A JSON failure is only logged, and the caller falls back to the incoming value.
                Log.info("EditableDataExtensionSection", "JSON ERROR", e);
            }

        }
        return value;
    }

    /**
     * Returns the title view's current text, or the value passed in when the adapter has no title
     * view.
     */
    private String readInputText(DataExtensionAdapter adapter, String value) {

        final TextView inputText = adapter.getTitleView();
        if(inputText != null){
            value = inputText.getText().toString();
        }
        return value;
    }
}
