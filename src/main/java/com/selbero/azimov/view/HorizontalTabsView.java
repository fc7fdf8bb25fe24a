/*
 * Shows a row of tab buttons in which the selected tab is the one that is disabled and drawn in
 * bold, while the others are enabled and normal. A click disables the clicked button, re-enables
 * the others and reports its integer tag to the listener. setEnabled(false) disables every tab
 * after noting the selected one in selectedTab, and setEnabled(true) re-enables all but that one.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.CustomFont;

import java.util.ArrayList;

public class HorizontalTabsView extends LinearLayout {
	/**
	 * Called when one of the tabs is clicked
	 */
	public interface OnTabSelectedListener {

		/**
		 * Called when a tab is selected
		 *
		 * @param button
		 * @param tag
		 */
		void onTabSelected(View button, int tag);
	}

	private Context context;
	private OnTabSelectedListener tabSelectedListener;
	private LinearLayout.LayoutParams tabLayoutParams;
	private final ArrayList<View> tabs = new ArrayList<View>();
	private View.OnClickListener tabClickListener;
	/**
	 * Index of the selected tab among the children, kept so that re-enabling the view leaves it
	 * disabled.
	 */
	private int selectedTab = 0;

	public HorizontalTabsView(Context context)
	{
		super(context);
		init(context);
	}

	/**
	 * Updates tab styles
	 */
	private void updateTabStyles()
	{
		// The first disabled tab becomes the selected one and every other tab is re-enabled, so at
		// most one tab stays disabled: with tabs 0 and 2 disabled, tab 0 stays selected and tab 2
		// is enabled again.
		boolean hasASelected = false;
		for (int i = 0, count = tabs.size(); i < count; i++) {
			View l = tabs.get(i);
			l.setBackgroundResource(R.drawable.vpi_tab);

			if (
					!hasASelected &&
					!l.isEnabled()) {
				selectedTab = i;
				hasASelected = true;
				CustomFont.getInstance(getContext()).applyCustomFontStyle2((TextView) l, Typeface.BOLD);
			} else {
				l.setEnabled(true);
				CustomFont.getInstance(getContext()).applyCustomFontStyle2((TextView) l, Typeface.NORMAL);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setClickable(clickable);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Walks the children rather than the tabs list; both hold the same views when tabs come
		// only from addTab.
		for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
			View l = getChildAt(i);
			if (!enabled) {
				// sync the selected tab with the disabled tab
				if (!l.isEnabled()) {
					// With several disabled tabs the last one found wins.
					selectedTab = i;
				}
				l.setEnabled(false);
			} else if (selectedTab != i) {
				l.setEnabled(true);
			}
		}
	}

	/**
	 * The tab selected listener
	 *
	 * @param listener
	 */
	public void setOnTabSelectedListener(OnTabSelectedListener listener)
	{
		tabSelectedListener = listener;
	}

	/**
	 * Sets the selected tab
	 *
	 * @param index
	 */
	public void setSelectedTab(int index)
	{
		for (View l : tabs) {
			// The Integer tag set in addTab is compared with the boxed index; when no tag matches,
			// every tab is enabled and none is drawn bold.
			if (l.getTag().equals(index)) {
				l.setEnabled(false);
			} else {
				l.setEnabled(true);
			}
		}
		updateTabStyles();
	}

	/**
	 * Initializes the view
	 *
	 * @param context
	 */
	private void init(Context context)
	{
		this.context = context;
		initLayoutParams();
		initClickListener();
	}

	/**
	 * Initializes the click listener
	 */
	private void initClickListener()
	{
		tabClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				CustomFont.getInstance(getContext()).applyCustomFontStyle2((TextView) v, Typeface.BOLD);
				for (View l : tabs) {
					if (!l.equals(v)) {
						l.setEnabled(true);
						CustomFont.getInstance(getContext()).applyCustomFontStyle2((TextView) l, Typeface.NORMAL);
					}
				}

				if (tabSelectedListener != null) {
					tabSelectedListener.onTabSelected(v, (Integer) v.getTag());
				}
			}
		};
	}

	/**
	 * Initializes the layout params for the buttons
	 */
	private void initLayoutParams()
	{
		tabLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 gives each tab an equal share of leftover width; this one params object is
		// shared by every tab.
		tabLayoutParams.weight = 1;
	}

	/**
	 * Adds a tab
	 *
	 * @param tag
	 * @param text
	 * @param disabled
	 */
	public void addTab(int tag, String text, boolean disabled)
	{
		Button tabButton = (Button) (LayoutInflater.from(context)).inflate(R.layout.tab_button, this, false);
		tabButton.setTag(tag);
		tabButton.setLayoutParams(tabLayoutParams);
		tabButton.setTextAppearance(context, R.style.tabbar_button_model_text);
		tabButton.setOnClickListener(tabClickListener);
		tabButton.setText(text);
		// Passing disabled as true makes this tab the selected one, unless an earlier tab is
		// already disabled.
		tabButton.setEnabled(!disabled);
		tabs.add(tabButton);
		addView(tabButton);
		updateTabStyles();
	}

}
