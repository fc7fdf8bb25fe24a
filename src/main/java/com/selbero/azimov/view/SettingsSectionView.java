/*
 * Non-clickable section header for a settings list, inflating a title and subtitle into a vertical
 * layout with 8dp padding. The title colour is taken from the theme through the application
 * context, and the subtitle stays hidden until non-empty text is set.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.util.Util;

public class SettingsSectionView extends LinearLayout {

	private TextView titleView;
	private TextView subtitleView;

    public SettingsSectionView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater li = LayoutInflater.from(getContext());
		View view = li.inflate(R.layout.settings_section_merge, this, true);
		int padding = Util.dipToPixels(8);
		view.setPadding(padding, padding, padding, padding);
		this.titleView = (TextView) view.findViewById(R.id.tv_title);
        // The colour is resolved by Theme with the application context rather than this view's
        // context.
        this.titleView.setTextColor(Theme.getColor(Controller.getAppContext(), R.color.section_title_color));
		this.subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
		// Hidden at start so a section with only a title has no empty gap.
		this.subtitleView.setVisibility(View.GONE);
		setClickable(false);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Passes the enabled state to both text views so they show their disabled look.
		super.setEnabled(enabled);
		titleView.setEnabled(enabled);
		subtitleView.setEnabled(enabled);
	}

	public void setSubtitle(String subtitle) {
		subtitleView.setText(subtitle);
		subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}
