/*
 * Builds a horizontal rating scale of scaleNumber radio buttons with three gray labels underneath
 * for the low, middle and high ends. Each button's id is its step number from 1 to scaleNumber, so
 * the checked id is the rating itself. getRating, setRating and the listener all pass that id
 * straight through. Everything is built in the constructor, and the labels are laid out below the
 * RadioGroup through its fixed id.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritelor.config.SEMANTICS;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Util;

public class ScaleRatingBar extends RelativeLayout {

    /**
     * Holds the buttons and the separators between them; its single-choice behaviour keeps only
     * one rating selected.
     */
    private final RadioGroup radioGroup;

    /**
     * Receives the checked button id, which is the step number.
     */
    public interface OnRatingChangedListener { 
    	public void onRatingChanged(int val);
    }

    public ScaleRatingBar(Context context, int scaleNumber) {
        super(context, null);

        // set up the container
        this.radioGroup = new RadioGroup(context);        
        // The three labels position themselves BELOW this id, so it must match the value used in
        // their layout rules.
        this.radioGroup.setId(0x6089CC);
        this.radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        this.radioGroup.setGravity(Gravity.CENTER_VERTICAL);

        final int radioGroupPadding = Util.dipToPixels(12);
        this.radioGroup.setPadding(radioGroupPadding, 0, radioGroupPadding, 0);

        // add the rating buttons  
       for (int i=1; i<=scaleNumber; i++) { 
            
            // rating button
            RadioButton radioButton = new RadioButton(context);
            // Each step's background is looked up by the name rating_scale_ followed by the step
            // number, so a scale of 5 asks for rating_scale_1 to rating_scale_5; the indicator is
            // replaced with transparent_button so the background is what shows.
            Reflect.setBackground(radioButton, Reflect.getDrawable(context, "rating_scale_" + i));
            radioButton.setButtonDrawable(R.drawable.transparent_button);
            // The id equals the step, which makes getRating return a value from 1 to scaleNumber.
            radioButton.setId(i);
            radioGroup.addView(radioButton, new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Separators go only between buttons, so n buttons get n - 1 separators; each has zero
            // width and weight 1, so they share the spare width equally and spread the buttons
            // across the row.
            if (i != scaleNumber) {
                // separator    
                ImageView separator = new ImageView(context);
                separator.setBackgroundResource(R.drawable.rating_scale_stroke);
                radioGroup.addView(separator, new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }

        // add the container
        addView(radioGroup, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // label - 0
        TextView label0 = new AzimovTextView(context); 
        label0.setText(SEMANTICS.feedbackDegreeLabelLow());
        label0.setTextColor(Color.GRAY);
        label0.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams label0LayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The low label sits under the row at the left edge; the medium and high labels below use
        // the centre and the right edge.
        label0LayoutParams.addRule(RelativeLayout.BELOW, 0x6089CC);
        label0LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(label0, label0LayoutParams);
        
        // label - 1
        TextView label1 = new AzimovTextView(context);      
        label1.setText(SEMANTICS.feedbackDegreeLabelMedium());
        label1.setTextColor(Color.GRAY);
        label1.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams label1LayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        label1LayoutParams.addRule(RelativeLayout.BELOW, 0x6089CC);
        label1LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(label1, label1LayoutParams);
        
        // label - 2
        TextView label2 = new AzimovTextView(context);  
        label2.setText(SEMANTICS.feedbackDegreeLabelHigh());
        label2.setTextColor(Color.GRAY);
        label2.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams label2LayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        label2LayoutParams.addRule(RelativeLayout.BELOW, 0x6089CC);
        label2LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(label2, label2LayoutParams);
    }
    
    public int getRating() {
    	// Returns the checked step, or -1 when nothing is checked, which is the RadioGroup value
    	// for no selection.
    	return radioGroup.getCheckedRadioButtonId();
    }
    
    public void setOnRatingChangeListener(final OnRatingChangedListener listener) {
		// The listener must be non-null, since it is called on every change, and each call
		// replaces the previous one.
		this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				listener.onRatingChanged(checkedId);
			}
		});
    }
    
    public void setRating(int rating) {
    	// Checks the button whose id equals rating; RadioGroup treats -1 as clearing the
    	// selection.
    	this.radioGroup.check(rating);
    }
}
