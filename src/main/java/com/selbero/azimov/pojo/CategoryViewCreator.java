/*
 * Builds tab views for a category pager. Each tab is inflated from tab_category, shows the
 * adapter's page title in one line using a shared color state list, and reveals a colored
 * highlight bar when the adapter implements CategoryColor and supplies a color.
 */
package com.selbero.azimov.pojo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.CategoryColor;

/**
 * Creates category tab views
 */
public class CategoryViewCreator implements TabCreator {

  private final LayoutInflater inflater;
  private final ColorStateList titleColor;

  /**
   * The inflater and the title colors are created once from the application context and reused for
   * every tab.
   */
  public CategoryViewCreator() {
    inflater = LayoutInflater.from(Controller.getAppContext());
    Context context = Controller.getAppContext();
    titleColor = context.getResources().getColorStateList(R.color.topfilter_tab_text_color);
  }

  @Override
  public View createTab(int position, ViewGroup parent, PagerAdapter adapter) {

    //Inflate
    View view = inflater.inflate(R.layout.tab_category, parent, false);

    CharSequence title = adapter.getPageTitle(position);

    //Title
    TextView textView = (TextView) view.findViewById(R.id.txt_title);
    textView.setTextColor(titleColor);
    textView.setText(title);
    // Keeps long category names on one line inside the tab.
    textView.setSingleLine();


    //Highlight view
    if (adapter instanceof CategoryColor) {
      CategoryColor categoryColor = (CategoryColor) adapter;

      View highlightView = view.findViewById(R.id.view_highlight);
      final int color = categoryColor.getColor(position);
      // -1 means no color for that position. The highlight is then left as the layout defines it.
      if (color != -1) {
        highlightView.setBackgroundColor(color);
        highlightView.setVisibility(View.VISIBLE);
      }
    }


    return view;


  }
}
