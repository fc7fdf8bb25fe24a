/*
 * Holds a media link's URL, title and type, and shows a list of them in one-line rows with a play
 * icon. The adapter lets ArrayAdapter inflate the row, then sets the icon from the type and
 * replaces the row text with the title.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;

import java.util.List;

public class MediaLink {

    private String url;
    private String title;
    private String type;

    public MediaLink(String url, String title, String type, long item_serial) {
	this.url = url;
	this.title = title;
	this.type = type;
    }

    public String getType() {
	return this.type;
    }

    public String getUrl() {
	return this.url;
    }

    public String getTitle() {
	return this.title;
    }

    public static class MediaLinkAdapter extends ArrayAdapter<MediaLink> {

        public MediaLinkAdapter(Context context, List<MediaLink> data) {
            super(context, R.layout.row_1line, R.id.title, data);
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	    View v = super.getView(position, convertView, parent);
	    MediaLink link = getItem(position);
	    
	    // Only the exact type "music" gets the music icon; any other type gets the video icon.
	    int image = link.getType().equals("music") ?
		R.drawable.play_music : // music
		R.drawable.play_video; // video

	    // set the image resource
	    ImageView iv = (ImageView) v.findViewById(R.id.thumbnail);
	    iv.setImageResource( image );
	    // Made visible every time, since the row layout may hide it by default or a recycled row
	    // may carry a hidden state.
	    iv.setVisibility( View.VISIBLE );

	    // set the title
	    TextView title = (TextView) v.findViewById(R.id.title);
	    // Replaces the text ArrayAdapter wrote into R.id.title with the link's title.
	    title.setText(link.getTitle());
	    return v;
	}
    }

    
}
