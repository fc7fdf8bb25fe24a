package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.selbero.azimov.R;
import com.selbero.azimov.util.FileCache;

/**
 * A search view that updates the icons to something sleeker
 */
public class AzimovSearchView extends SearchView {

    /**
     * Constructor
     */
    public AzimovSearchView(Context context) {
        super(context);
        init();
    }

    /**
     * Gets the clear icon
     *
     * @return the clear icon
     */
    private Drawable getClearIcon() {
        // The lambda supplies the bundled close icon when FileCache has nothing under this name.
        return FileCache.getOrCreateMemoryDrawable("abc_ic_clear_mtrl_alpha",
                () -> ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_close_clear_cancel));
    }

    /**
     * Gets the search icon
     *
     * @return the search icon
     */
    private Drawable getSearchIcon() {
        return FileCache.getOrCreateMemoryDrawable("ic_search",
                () -> ContextCompat.getDrawable(getContext(), R.drawable.ic_search).mutate());
    }

    /**
     * Initializes the search view
     */
    private void init() {
        // Update icons
        if(!setIconIV(R.id.search_button, getSearchIcon())) {
            // Fall back to the platform id when the AppCompat one isn't in the layout.
            // getIdentifier returns 0 for an unknown name, and then no view is found.
            setIconIV(getResources().getIdentifier("android:id/search_button", null, null), getSearchIcon());
        }
        setIconIV(R.id.search_mag_icon, getSearchIcon());
        setIconIV(R.id.search_close_btn, getClearIcon());
    }

    /**
     * Change the icon
     * @param id the id to change to the image
     * @param drawable the drawable to set on the icon
     */
    private boolean setIconIV(int id, Drawable drawable) {
        // Returns false when the layout has no such view, so init can try another id.
        ImageView imageView = findViewById(id);
        if(imageView != null) {
            imageView.setImageDrawable(drawable);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Constructor
     */
    public AzimovSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both constructors run init, so the icons are replaced however the view is created.
        init();
    }
}
