/*
 * Settings row that inflates a title, an optional subtitle and a switch into itself. The whole row
 * handles clicks: a tap flips the switch first and then calls any listener passed to
 * setOnClickListener, which is held rather than given to the view. An OnCheckedChangeListener on
 * the switch therefore fires before that click listener, and both see the new state.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.Util;

public class SettingsItemView extends RelativeLayout {

	private TextView titleView;
	private TextView subtitleView;
	private CompoundButton switchView;
	/**
	 * Caller's click listener, run after the toggle; may be null.
	 */
	private OnClickListener clickListener;
	
	public SettingsItemView(Context context) {
		super(context);
		inflateLayout();
	}
	
	public void setChecked(boolean checked) {
		switchView.setChecked(checked);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		titleView.setEnabled(enabled);
		subtitleView.setEnabled(enabled);
		switchView.setEnabled(enabled);
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		switchView.setOnCheckedChangeListener(listener);
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Stores the listener instead of passing it to the superclass, which keeps the toggling
		// listener installed in inflateLayout.
		this.clickListener = listener;
	}
	
	public void setSubtitle(String subtitle) {
		subtitleView.setText(subtitle);
		// Null or empty text hides the subtitle so it takes no space.
		subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}

	private void inflateLayout() {
		// inflate the layout
		LayoutInflater li = LayoutInflater.from(getContext());
		// Attaching to this view makes the returned view the row itself, so the padding goes on
		// the row.
		View view = li.inflate(R.layout.settings_item_merge, this, true);
		// set the padding
		int padding = Util.dipToPixels(8);
		view.setPadding(padding, padding, padding, padding);
		// set the controls
		this.titleView = (TextView) view.findViewById(R.id.tv_title);
		this.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
		this.switchView = (CompoundButton) view.findViewById(R.id.switch_setting);
		// The switch takes neither taps nor focus, so every tap reaches the row's listener and the
		// switch changes only through it or setChecked.
		this.switchView.setClickable(false);
		this.switchView.setFocusable(false);
		
		setClickable(true);
		super.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchView.setChecked(!switchView.isChecked());
				if(clickListener != null)
					clickListener.onClick(v);
			}
		});
	}
	
	public boolean isChecked() {
		return this.switchView.isChecked();
	}
}
