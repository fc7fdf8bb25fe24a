/*
 * Hosts a two-tab pager for pending and completed feedback, a tab strip bound to it and an
 * optional banner image. The view pager is looked up in onCreateView and wired in onViewCreated,
 * where the inner adapter creates each page as the product's feedback fragment, with the tab type
 * stored under the key FeedbackList_F reads. Entering the page also starts a feedback sync when
 * the sync API allows it.
 */
package com.selbero.azimov.fragments;

import com.selbero.azimov.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.pritelor.core.model.Product;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Pager that shows pending and completed feedback
 */
public class FeedbackViewPager_Fragment extends AzimovFragmentImpl {

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tabstrip_pager, container, false);
        // Stored for onViewCreated, which runs after this and attaches the adapter.
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set the adapter
        final MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        // Pages use the child fragment manager, so they are nested in this fragment and follow its
        // lifecycle.
        viewPager.setAdapter(adapter);

        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        PagerStripUtil.applyStyle(tabsStrip);
        tabsStrip.setViewPager(viewPager);
        tabsStrip.setShouldExpand(true);

        // sync feedback when the user enters this page, if possible
        if (Product.getInstance().getFeedbackSyncApi().allowsSync()) {
            // No listener is passed, so nothing here reacts when the sync finishes.
            Product.getInstance().getFeedbackSyncApi().sync((OnFinishListener) null);
        }

        // load the banner
        setupBanner(view);
    }


    /**
     * Stored as a Serializable in the page arguments; FeedbackList_F uses it to pick its data and
     * its empty text.
     */
    public enum FeedbackTabType {
        PENDING, COMPLETED;
    }


    private void setupBanner(View view) {
        final ImageView ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
        final String bannerUrl = CONFIG.evaluationBannerPictureUrl();
        // TextUtils.isEmpty treats null and empty alike, so with no banner URL the image keeps its
        // layout visibility and gets no click handler.
        if (!TextUtils.isEmpty(bannerUrl)) {
            ivBanner.setVisibility(View.VISIBLE);
            ImageUtil.PopulateImageView.create(ivBanner, bannerUrl).load();
            ivBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link URL is read at click time, not when the banner is set up.
                    Util.OpenWebSite.forUrl(getActivity(), CONFIG.evaluationBannerLinkUrl()).open();
                }
            });
        }
    }

    /**
     * The main pager adapter
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Position 0 is pending; every other position, which with a count of 2 is only
            // position 1, is completed.
            if (position == 0) {
                return SEMANTICS.feedbacksTabPending();
            } else {
                return SEMANTICS.feedbacksTabCompleted();
            }
        }

        @Override
        public Fragment getItem(int position) {
            final Bundle args = new Bundle();
            if (position == 0) {
                // This key string must equal the one FeedbackList_F.getTabType looks up, or the
                // page falls back to PENDING.
                args.putSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE", FeedbackTabType.PENDING);
            } else {
                args.putSerializable("FeedbackViewPager_Fragment.KEY_TAB_TYPE", FeedbackTabType.COMPLETED);
            }
            final Fragment fragment = Product.getInstance().getFeedbackFragment();
            // Arguments are set before the fragment goes back to the pager, which attaches it
            // afterwards.
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must agree with the two branches in getPageTitle and getItem.
            return 2;
        }
    }
}
