package com.selbero.azimov.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.Tag;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

/**
 * A text view that represents a tag
 *
 */
public class TagView  extends LinearLayout{

    private TextView tagTextView;
    protected Nav nav;
    private Tag tag;


    /**
     * Constructor.
     *
     * @param tag  The tag.
     * @param nav The nav.
     * @param parent The parent.
     */
    public TagView(Tag tag, Nav nav, ViewGroup parent) {
        // Built on the application context, not the parent's context.
        super(Controller.getAppContext());
        // Runs before nav and tag are assigned, so subclass overrides of applyStyle or
        // setClickListener see them as null here. The click listener reads tag only when clicked.
        initLayout();

        this.nav = nav;
        this.tag = tag;

        // Must run before bindText, which writes into tagTextView.
        createTextView(parent);
        bindText();
    }

    /**
     * Initialize the layout.
     */
    public void initLayout() {

        setOrientation(HORIZONTAL);

        applyStyle();

        setClickListener();
    }

    /**
     * Add the delete icon tags.
     */
    public void addDeleteIcon() {

        ImageView del = new ImageView(getContext());
        del.setImageResource(R.drawable.delete_tags);

        final LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 5dp gap on the left of the icon only.
        params.setMargins(Util.dipToPixels(5), 0, 0 ,0);

        addView(del, params);
    }

    /**
     * Tag was clicked.
     */
    protected void onTagClicked() {

        // track the event
        Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent(nav, "Tag Clicked", null));

        // perform a nav based on the tag that was clicked
        Nav newNav = new Nav("/tags_list");
        // The tag id becomes the serial of the "/tags_list" nav.
        newNav.setSerial(tag.getTagId());
        ReplaceInfoUtil.handleNav(newNav);
    }

    /**
     * Set the click listener for the tag view.
     */
    protected void setClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagClicked();
            }
        });
    }

    /**
     * Bind text to the text view.
     */
    protected void bindText() {
        String nameTag = getTagText();
        tagTextView.setText(nameTag);
    }

    /**
     * Apply the styling for the tag.
     */
    protected void applyStyle() {
        setBackgroundResource(R.drawable.tag_bg);
        int padding = Util.dipToPixels(4);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
    }

    /**
     * @return the text for the tag
     */
    protected String getTagText() {
        return tag.getName();
    }


    /**
     * Create the text view.
     *
     * @param parent the parent for the view
     */
    protected void createTextView(ViewGroup parent) {
        // get inflater
        LayoutInflater inflater = LayoutInflater.from(Controller.getAppContext());

        // The parent supplies layout params only, since attachToRoot is false. The text view is
        // then added to this view, not to the parent.
        tagTextView = (TextView)inflater.inflate(R.layout.textview, parent, false);
        // Long names stay on one line of at most 8 ems, with a trailing ellipsis.
        tagTextView.setMaxEms(8);
        tagTextView.setSingleLine(true);
        tagTextView.setEllipsize(TextUtils.TruncateAt.END);
        tagTextView.setTextColor(ContextCompat.getColor(Controller.getAppContext(),R.color.tag_text_color));

        // add the text view
        addView(tagTextView);
    }

}
