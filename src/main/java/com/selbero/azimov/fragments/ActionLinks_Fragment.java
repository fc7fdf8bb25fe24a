/*
 * Shows the action links for the page named by the Nav in the arguments as one merged list, with
 * one adapter and one loader per section. setupContent reads the sections for the parent and page.
 * It adds a header view for each titled section other than "0" and a section adapter for every
 * section, or a single adapter for section "0" when there are none. Each adapter's index in
 * adapters is also its loader id, so the loader callbacks route each cursor back to the right
 * adapter. showPast and showFuture come from the placement and filter every query, and
 * setPlacement rebuilds the content when a view exists.
 */
package com.selbero.azimov.fragments;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.pritelor.config.CONFIG;
import com.selbero.azimov.adapter.ActionLinksAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.fragments.analytics.ActionLinksScreenView;
import com.selbero.azimov.fragments.analytics.FeatureTilesScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.ViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * ActionLinks Fragment
 *
 */
public class ActionLinks_Fragment extends ListWithAdBanners_F {

    /**
     * Index i holds the adapter whose cursor comes from loader id i; addSectionAdapter keeps the
     * two in step.
     */
    protected ArrayList<ActionLinksAdapter> adapters = new ArrayList<ActionLinksAdapter>();

    private boolean refreshPending;

    public interface OnRowSelectedListener {
        public void onRowSelected(View view);
    }

    /**
     * The layout id for the rows
     */
    protected int rowLayoutId;

    private boolean showPast;

    private boolean showFuture;

    /**
     * Whether this fragment has locked the screen orientation to portrait mode
     */
    private boolean orientationLocked;

    /**
     * Whether any of the links has been declared as a feature tile layout 
     */
    private boolean hasFeatureTiles = false;

    private Boolean isPortraitLocked() {
        return CONFIG.lockActionLinkPortrait();
    }

    private void prepareSections() {
    }

    @Override
    protected void styleList() {}

    @Override
    protected void setupContent() {
        super.setupContent();
        prepareSections();


        Nav nav = NavUtil.fromBundle(getArguments());

        if (null == nav) {
            return;
        }

        String parentRef = nav.getParentRef();
        // Concatenating with "" turns the ref into a String, so later checks compare it with the
        // text "0".
        String navRef = nav.getNavigationPageRef() + "";
        boolean hideCellImage = nav.isHideCellImage();

        Cursor sections = ActionLink.querySectionsForParent(getAppContext(), parentRef, navRef, showPast, showFuture);
        if (sections.getCount() > 0) {
            while (sections.moveToNext()) {
                String sectionRef = sections.getString(0);
                String title = sections.getString(1);
                // Section "0" never gets a header, and other sections get one only when their
                // title is non-empty.
                if (!sectionRef.equals("0")) {
                    // add the title
                    if (!TextUtils.isEmpty(title)) {
                        ViewUtil.MakeSectionHeaderItem headerItem = ViewUtil.MakeSectionHeaderItem.of(getAppContext(), title);
                        headerItem.setTitle("action_links_");
                        // For navRef "7" the subtitle is "_7"; for "0" it is empty.
                        headerItem.setSubtitle(navRef.equals("0") ? "" : "_" + navRef);
                        mergeAdapter.addView(headerItem.build());
                    }
                }
                addSectionAdapter(mergeAdapter, parentRef, navRef, hideCellImage, sectionRef);
            }
        } else {
            // With no sections, all links load through one adapter under section ref "0".
            addSectionAdapter(mergeAdapter, parentRef, navRef, hideCellImage, "0");
        }
        sections.close();

        sections = ActionLink.queryLinksForPage(navRef, showPast, showFuture);
        if (sections.getCount() > 0) {
            while (sections.moveToNext()) {
                String layout = sections.getString(0);
                // Only a layout of "row", in any letter case, sets hasFeatureTiles. That flag
                // picks which screen view trackScreenView tracks.
                if (layout.toLowerCase().equals("row")) {
                    hasFeatureTiles = true;
                }
            }
        }
        sections.close();

        getListView().setAdapter(mergeAdapter);
        getListView().setDivider(null);

        // customizable background
        boolean hasBackground = false;
        // For navRef "0" the key is "action_links_background", and for "12" it is
        // "action_links_background_12". A null drawable leaves the list without the themed
        // background.
        String colorKey = navRef.equals("0") ? "action_links_background" : "action_links_background_" + navRef;
        Theme.DrawableBuilder drawableBuilder = Theme.DrawableBuilder.of(getAppContext());
        drawableBuilder.addKey(colorKey);
        Drawable drawable = drawableBuilder.build();
        if (drawable != null) {
           hasBackground = true;
        }
        if (hasBackground) {
            Reflect.setBackground(getListView(), drawable);
        }
        // The third argument is true only when no themed background was found.
        ViewUtil.styleListView(getActivity(), getListView(), !hasBackground);

        setListShown(true);
    }

    @Override
    protected void setEmptyViewVisible(boolean isVisible) {
        // Sticky: true means a section has rows, which hides the empty view. Once any section
        // passes true, a later empty section (false) does not show the empty view again.
        refreshPending = isVisible | refreshPending;
        super.setEmptyViewVisible(refreshPending);
    }

    /**
     * Reads hasFeatureTiles as the last setupContent run left it, and returns early without a Nav
     * or a context.
     */
    protected void trackScreenView() {
        if (null == getNav() || null == getContext()) {
            return;
        }
        
        if (hasFeatureTiles) {
            ScreenViewUtil.trackScreenView(new FeatureTilesScreenView(getNav(),  new WeakReference<>(getActivity())));
        } else {
            ScreenViewUtil.trackScreenView(new ActionLinksScreenView(getNav(),  new WeakReference<>(getActivity())));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        trackScreenView();
    }


    @Override
    public void onStart() {
        super.onStart();

        // orientationLocked is set only when this fragment itself switches the activity to
        // portrait, not when portrait was already requested.
        if (isPortraitLocked() && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            orientationLocked = true;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        // A lock that relaunches the activity stays for the relaunched fragment, which finds
        // portrait requested and restores the orientation when it stops.
        if (isPortraitLocked() && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                && !(orientationLocked && getActivity().isChangingConfigurations())) {
            orientationLocked = false;
            // Sensor orientation lets the screen follow the device again once this screen stops.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setPlacement recomputes both flags as well, and they feed the section, link and loader
        // queries.
        showPast = Util.isMasterOnlyTablet(getActivity(), getPlacement());
        showFuture = Util.isLandscapeSingle(getActivity(), getPlacement());
    }

    protected void addSectionAdapter(MergeAdapter adapter, String parentRef, String navigationPageRef, boolean hideCellImage,
                                     String sectionRef) {
        // The listener checks the tapped row in single choice mode. Its position comes from the
        // merged list, so section header views count toward it.
        ActionLinksAdapter aa = ActionLinksAdapter.create(this, null, null, rowLayoutId, hideCellImage,
                new OnRowSelectedListener() {
                    @Override
                    public void onRowSelected(View view) {
                        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                        int position = getListView().getPositionForView(view);
                        getListView().setItemChecked(position, true);
                    }});

        adapter.addAdapter(aa);
        // The new adapter's index is the list size before adding, so the third section gets 2,
        // which is also its loader id; restartLoader replaces any loader already under that id.
        int sectionIndex = adapters.size();
        adapters.add(sectionIndex, aa);

        Bundle args = new Bundle();
        args.putString("sectionRef", sectionRef);
        args.putString("parentRef", parentRef);
        args.putString("navigationPageRef", navigationPageRef);
        getLoaderManager().restartLoader(sectionIndex, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sectionRef = args.getString("sectionRef");
        String parentRef = args.getString("parentRef");
        String navigationPageRef = args.getString("navigationPageRef");
        return ActionLink.createLoader(getAppContext(), sectionRef, parentRef,
                navigationPageRef, showPast, showFuture);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final int sectionIndex = loader.getId();
        // The loader id is the adapter index assigned in addSectionAdapter.
        adapters.get(sectionIndex).swapCursor(data);
        updateEmptyStateForCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final int sectionIndex = loader.getId();
        ActionLinksAdapter adapter = adapters.get(sectionIndex);
        // Clears the adapter's cursor so it stops using data from a reset loader.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void setPlacement(FragmentPlacement fp) {
        super.setPlacement(fp);
        showPast = Util.isMasterOnlyTablet(getActivity(), fp);
        showFuture = Util.isLandscapeSingle(getActivity(), fp);

        // Rebuilds the whole list so the new showPast and showFuture filters apply.
        if (null != getView()) {
            // If I have a view and you change my placement, just refresh.
            setupContent();
        }
    }
}
