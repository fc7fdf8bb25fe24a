/*
 * Splits a detail screen's sections into tabs and builds one scrollable view per tab.
 * selectTabByName runs first: it loads tab rows, records which tab each section serial belongs to,
 * and adds one placeholder tab if none load. setSections then puts each section into its tab's
 * list by that map, defaulting to tab 0, and drops tabs left empty. createTabView builds and
 * caches a vertical stack of section views grouped under labels, usually topped by a spacer of
 * header height whose scrolling is posted on the event bus. The indexes in tabs, sectionsByTab and
 * tabIndexBySection must stay aligned, which unmapTab keeps up when tabs are removed.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.interfaces.SectionWithListView;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;
import com.selbero.azimov.pojo.sections.DataExtensionSection;
import com.selbero.azimov.pojo.sections.LabelSection;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.AzimovScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sqlcipher.database.SQLiteException;

public class DetailsTabControllerImpl implements DetailsTabController {
    /**
     * tabs and sectionsByTab are parallel lists indexed by tab position; Vector gives synchronized
     * access.
     */
    List<DetailsTab> tabs = new Vector<>();
    /**
     * Section serial as text mapped to tab index, filled by selectTabByName and consulted by
     * setSections.
     */
    Map<String, Integer> tabIndexBySection = new HashMap<>();
    List<List<DetailsSection>> sectionsByTab = new Vector<>();
    /**
     * Built tab views keyed by tab index; setSections clears it so views are rebuilt with the new
     * sections.
     */
    Map<Integer, View> viewCache = new HashMap<>();
    /**
     * Posts the vertical scroll offset t on the bus for subscribers; any exception from posting is
     * logged at info level and swallowed.
     */
    AzimovScrollView.ScrollViewListener scrollListener = new AzimovScrollView.ScrollViewListener() {
        @Override
        public void onScrolled(final AzimovScrollView scrollView, final int l, final int t, final int oldl, final int oldt) {
            try {
                BusProvider.post(new OnDetailListScrollEvent(t));
            } catch (Exception e) {
                Log.info(DetailsTabControllerImpl.class.getSimpleName(), e.getMessage());
            }
        }
    };
    private final Context context = Controller.getAppContext();

    /**
     * Empties each tab's section list but keeps the lists, so the tab count and index mapping stay
     * intact.
     */
    private void clearSections() {
        for (List<DetailsSection> sectionList : sectionsByTab) {
            sectionList.clear();
        }
    }

    /**
     * Example: with {a:0, b:1, c:2}, removing index 1 leaves {a:0, c:1}. Entries for the removed
     * tab are dropped, and later indexes shift down by one to match the list removals.
     */
    private void unmapTab(int removedIndex) {
        Iterator<Map.Entry<String, Integer>> it = tabIndexBySection.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            if (entry.getValue() == removedIndex) {
                it.remove();
            } else if (entry.getValue() > removedIndex) {
                entry.setValue(entry.getValue() - 1);
            }
        }
    }

    /**
     * A 1-pixel-wide empty view whose height reserves room at the top for the header; its id marks
     * it as the spacer.
     */
    private View createHeaderDummy(int height) {
        final View dummy = new View(context);
        dummy.setId(R.id.detail_header_dummy);
        dummy.setLayoutParams(new ViewGroup.LayoutParams(1, height));

        return dummy;
    }

    /**
     * Requires selectTabByName to have built the tab lists first. Sections with no mapped serial
     * go to tab 0. A collapsed section is attached to its tab so its name appears in the tab
     * title. An out-of-range index is logged and the section is skipped.
     */
    @Override
    public void setSections(List<DetailsSection> sections) {
        clearSections();
        viewCache.clear();

        for (DetailsSection section : sections) {
            String sectionSerial = "" + section.getId();
            Integer curIndex = tabIndexBySection.get(sectionSerial);
            if (curIndex == null) {
                curIndex = 0;
            }
            try {
                sectionsByTab.get(curIndex).add(section);
                if (section.isCollapsed()) {
                    tabs.get(curIndex).setSection(section);
                }
            } catch (IndexOutOfBoundsException e) {
                Log.error(DetailsTabControllerImpl.class.getSimpleName(), "IndexOutOfBoundsException", e);
            }
        }
        // Clean up
        for (int i = sectionsByTab.size() - 1; i >= 0; i--) {
            List<DetailsSection> tabSections = sectionsByTab.get(i);
            if (tabSections.size() == 1 && tabSections.get(0) instanceof DataExtensionSection) {
                // A lone data extension section whose data extension is missing leaves the tab empty.
                DataExtensionSection section = (DataExtensionSection) tabSections.get(0);
                String neededDataExtension = section.getExtensionName();
                // The tab is removed only when the section names an extension and the data object
                // has an empty value for that key.
                if (!TextUtils.isEmpty(neededDataExtension) && TextUtils.isEmpty(section.getDataObject().getDataExtensionByKey(neededDataExtension))) {
                    // Remove it
                    sectionsByTab.remove(i);
                    tabs.remove(i);
                    unmapTab(i);
                }
            } else if (tabSections.size() == 0) {
                // Drop tabs without sections.
                sectionsByTab.remove(i);
                tabs.remove(i);
                unmapTab(i);
            }
        }
    }

    /**
     * The argument is bound as the details_display type, so the tabs loaded are those holding a
     * section of that type, in sort_order. Results are appended to the existing lists; clearTabs
     * empties them. A section list such as "12,15" maps both serials to the current tab index.
     */
    @Override
    public void selectTabByName(String name) {
        final SqlQuery q = new SqlQuery();
        q.appendSql("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.serial) FROM details_display_tabs ddt JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ? GROUP BY ddt.serial ORDER BY ddt.sort_order");

        q.addArg(name);
        try {
            Cursor c = Database.getDatabase().runQuery(q);
            int curTabIndex = 0;
            String tmpSerial, tmpName, tmpSectionList;
            while (c.moveToNext()) {
                tmpSerial = c.getString(0);
                tmpName = c.getString(1);
                tabs.add(new DetailsTab(tmpSerial, tmpName));
                tmpSectionList = c.getString(2);
                for (String item : tmpSectionList.split(","))
                    tabIndexBySection.put(item, curTabIndex);
                sectionsByTab.add(new ArrayList<>());
                curTabIndex++;
            }
            c.close();
        } catch (SQLiteException exception) {
            Log.error(DetailsTabControllerImpl.class.getSimpleName(), "loadSections", exception);
        }
        // The fallback guarantees at least one tab and one section list, so setSections' default
        // index 0 exists.
        if (tabs.isEmpty()) {
            tabs.add(new DetailsTab("Not shown"));
        }
        if (sectionsByTab.isEmpty()) {
            sectionsByTab.add(new ArrayList<>());
        }
    }

    public List<DetailsSection> getSectionsForTab(int tabIndex) {
        return sectionsByTab.get(tabIndex);
    }

    /**
     * Appends the attached collapsed section's name after a space; with none attached the result
     * is the name plus a trailing space, e.g. "Info ".
     */
    @Override
    public String getTabName(int index) {
        DetailsTab dt = tabs.get(index);
        return dt.getName() + " " + dt.getSectionTitle();
    }

    @Override
    public int getCurrentTab() {
        return sectionsByTab.size();
    }

    /**
     * Indexes outside either list are ignored; otherwise each section of the tab is reloaded and a
     * "Select Tab" analytics event is recorded with the tab name.
     */
    @Override
    public void selectTab(int tabIndex) {
        if (tabIndex >= 0 && tabIndex < sectionsByTab.size() && tabIndex < tabs.size()) {
            for (DetailsSection section : sectionsByTab.get(tabIndex)) {
                section.reload();
            }
            DetailsTab tab = tabs.get(tabIndex);
            Product.getInstance().getAnalyticsManager().trackEvent(new GenericAnalyticEvent("Details", "Select Tab", tab.getName()));
        }
    }

    /**
     * A cached view is detached from its previous parent so the caller can attach it again. A tab
     * holding a single SectionWithListView gets highlightSection with the header height instead of
     * the spacer and scroll listener.
     */
    @Override
    public View createTabView(Context context, int tabIndex, int headerHeight) {
        View content = viewCache.get(tabIndex);
        if (content == null) {
            final AzimovScrollView scrollView;
            content = scrollView = new AzimovScrollView(context);

            scrollView.setFillViewport(true);

            final LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);

            final List<DetailsSection> tabSections = getSectionsForTab(tabIndex);

            LabelSection lastLabeledSection = new LabelSection();

            if (tabSections.size() == 1 && tabSections.get(0) instanceof SectionWithListView) {
                ((SectionWithListView) tabSections.get(0)).highlightSection(headerHeight);
            } else if (container.getChildCount() == 0 || container.getChildAt(0).getId() != R.id.detail_header_dummy) {
                container.addView(createHeaderDummy(headerHeight));
                scrollView.setScrollViewListener(scrollListener);
            }

            // Sections without layout params get match-parent width and wrap-content height; side
            // margins apply only to loaded sections whose params support margins.
            for (DetailsSection section : tabSections) {
                View sectionView = section.createView(container);
                ViewGroup.LayoutParams params = sectionView.getLayoutParams();

                if (params == null) {
                    params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                if (section.isLoaded() && params instanceof ViewGroup.MarginLayoutParams) {
                    applySideMargins((ViewGroup.MarginLayoutParams) params);
                }

                // The label is added before the section view so that it sits above the sections
                // grouped under it.
                if (section.isVisible()) {
                    lastLabeledSection = addLabelIfNeeded(container, lastLabeledSection, section);
                }

                container.addView(sectionView, params);
                // Lifecycle observers get onResume followed at once by onStop after their view is
                // added.
                if (section instanceof LifeCycleObserver) {
                    LifeCycleObserver lifeCycleObserver = ((LifeCycleObserver) section);
                    lifeCycleObserver.onResume();
                    lifeCycleObserver.onStop();
                }
            }

            scrollView.addView(container);

            viewCache.put(tabIndex, content);
        } else {
            final ViewGroup parent = (ViewGroup) content.getParent();
            if (parent != null) {
                parent.removeView(content);
            }
        }

        return content;
    }

    @Override
    public View getTabView(int tabIndex) {
        return viewCache.get(tabIndex);
    }

    /**
     * Starts a new label when the section key differs case-insensitively from the current label's
     * key, so keys "A", "a", "B" in a row create two labels. Sections with an empty key get no
     * label and leave the current one unchanged.
     */
    private LabelSection addLabelIfNeeded(LinearLayout container, LabelSection lastLabeledSection, DetailsSection section) {
        String sectionKey = section.getKey();
        if (TextUtils.isEmpty(sectionKey)) {
            return lastLabeledSection;
        }
        if (!sectionKey.equalsIgnoreCase(lastLabeledSection.getKey())) {
            lastLabeledSection = new LabelSection();
            View labelView = lastLabeledSection.createView(container);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (lastLabeledSection.isLoaded()) {
                applySideMargins(params);
            }
            container.addView(labelView, params);
            if (section instanceof LifeCycleObserver) {
                LifeCycleObserver lifeCycleObserver = ((LifeCycleObserver) section);
                lifeCycleObserver.onResume();
                lifeCycleObserver.onStop();
            }
        }
        lastLabeledSection.addSection(section);
        return lastLabeledSection;
    }

    /**
     * Reads the side margin from the theme with details_side_margin as default, converts it from
     * dp to pixels, and sets only the left and right margins.
     */
    private void applySideMargins(ViewGroup.MarginLayoutParams params) {
        final Theme.GetDimension gd = Theme.GetDimension.of(context);
        gd.setDefaultRes(R.dimen.details_side_margin);
        final int sideMargin = Util.dipToPixels(gd.asFloat().intValue());

        params.setMargins(sideMargin, 0, sideMargin, 0);
    }

    /**
     * Linear search by serial text; an unknown id yields 0, the first tab.
     */
    @Override
    public int getTabIndex(String tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getSerial().equals(tabId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Empties the tab lists and the section map so selectTabByName can load them again.
     */
    @Override
    public void clearTabs() {
        tabs.clear();
        sectionsByTab.clear();
        tabIndexBySection.clear();
        scrollListener = null;
    }

    /**
     * Per-tab header data; the placeholder tab built from a name alone gets the serial "-1".
     */
    private class DetailsTab {
        private String serial;
        private String name;
        private DetailsSection section;

        public DetailsTab(String name) {
            this("-1", name);
        }

        /**
         * Returns an empty string when no collapsed section is attached.
         */
        private String getSectionTitle() {
            return section != null ? section.getName() : "";
        }

        public String getName() {
            return name;
        }

        public DetailsTab(String serial, String name) {
            this.serial = serial;
            this.name = name;
        }

        public void setSection(DetailsSection section) {
            this.section = section;
        }

        public String getSerial() {
            return serial;
        }
    }
}
