/*
 * Turns cursor rows into tags for an auto-complete text view. Column 0 of each row is the tag
 * text; it is shown in a single text view per row, and getItem returns a Tag built the same way
 * instead of the cursor.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.pojo.TagImpl;

/**
 * Handles tag display behavior for autocompletiontextview
 *
 */
public class TagCursorAdapter extends CursorAdapter {


    public TagCursorAdapter(Context context, Cursor c) {
        super(context, c);

    }


    protected Tag createTag(Cursor c) {
        // Only column 0 is read, so any query feeding this adapter must put the tag text first.
        String text = c.getString(0);
        return new TagImpl(text);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        Tag tag = createTag(c);
        ((TextView)view.findViewById(R.id.txt_tag_name)).setText(tag.getName());
    }

    @Override
    public Object getItem(int position) {

        Cursor c = getCursor();
        // Moving the shared cursor here changes its position as a side effect of getItem.
        c.moveToPosition(position);
        return createTag(c);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater li = LayoutInflater.from(context);
        return li.inflate(R.layout.row_auto_complete, parent, false);
    }



}
