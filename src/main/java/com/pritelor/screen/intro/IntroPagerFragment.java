/*
 * Hosts the intro pages in a ViewPager with a dot indicator, a skip-all link and bottom-bar
 * navigation, and finishes its activity when the intros run out. The presenter is built from the
 * IntroPage argument and restores its position in onCreate; views are bound in onViewCreated and
 * wired in onActivityCreated, which ends by asking the presenter to load intros. The presenter
 * answers through showIntros, showPage and finish, while swipes flow back through onPageSelected
 * to keep position and controls in step.
 */
package com.pritelor.screen.intro;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.CONFIG;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.view.DotIndicatorView;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

import java.io.Serializable;
import java.util.List;

/**
 * Intro pager fragment
 */
public class IntroPagerFragment extends MVPAzimovFragmentImpl<IntroPagerView, IntroPagerPresenter> implements IntroPagerView {


    private TextView skipView;
    private TextView negativeActionView;
    private ImageView arrowView;
    private DotIndicatorView indicator;
    private ViewPager viewPager;
    private IntroPagerAdapter adapter;

    public static IntroPagerFragment newInstance(Intro.IntroPage page) {
        final Bundle args = new Bundle();

        args.putSerializable("ARG_PAGE", page);

        final IntroPagerFragment fragment = new IntroPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void finish() {
        final Activity activity = getActivity();
        // Only a LoaderIntroActivity host gets the 342 result and is finished; any other host is
        // left as is.
        if (activity instanceof LoaderIntroActivity) {
            activity.setResult(342);
            activity.finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only while the current page is a mandatory intro, as reported by the
        // presenter.
        return getPresenter().isLastPage();
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected IntroPagerView createMvpView() {
        return asIntroPagerView();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        // Uses intro_bg as the default for the themed background drawable.
        final Theme.DrawableBuilder builder = Theme.DrawableBuilder.of(getContext());
        builder.setDefaultRes(com.selbero.azimov.R.color.intro_bg);
        Reflect.setBackground(view, builder.build());

        // Skip-all is wired only when the config enables it; showSkip checks the same flag before
        // making the link visible.
        if (CONFIG.introEnableSkipAll()) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    getPresenter().skipAll();
                }
            });
        }

        // With the bottom-bar option on, the text link and the arrow share one listener that skips
        // the current page; with it off both are hidden and IntroFragment shows its own skip
        // button instead.
        if (CONFIG.introEnableBottomBarNegativeButton()) {
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    getPresenter().skip();
                }
            };

            negativeActionView.setOnClickListener(listener);
            arrowView.setOnClickListener(listener);
        } else {
            hideNavigation();
        }

        // Child fragment manager, since the pages are fragments nested in this one.
        adapter = new IntroPagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);

                IntroPagerFragment.this.onPageSelected(position);
            }
        });

        // Loading starts only after the adapter exists, because the presenter's result goes
        // straight into adapter.setIntros.
        loadIntros();
    }

    @Override
    public void showIntros(List<Intro> intros) {
        adapter.setIntros(intros);
        // Uses the presenter's clamped position, so a restored position beyond the new list lands
        // on its last page.
        showPage(getPresenter().getPosition());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntroPagerPresenter presenter = getPresenter();
        // Runs before the views exist, so only the saved position is restored here; intros are
        // loaded later.
        presenter.restore(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(com.selbero.azimov.R.layout.fragment_intro_pager, container, false);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        final IntroPagerPresenter presenter = getPresenter();
        // Saves the current position so restore in onCreate can return to it.
        presenter.save(outState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        skipView = (TextView) view.findViewById(com.selbero.azimov.R.id.tv_skip);
        negativeActionView = (TextView) view.findViewById(com.selbero.azimov.R.id.tv_negative_action);
        arrowView = (ImageView) view.findViewById(com.selbero.azimov.R.id.iv_intro_arrow);
        indicator = (DotIndicatorView) view.findViewById(com.selbero.azimov.R.id.div_indicator);
        viewPager = (ViewPager) view.findViewById(com.selbero.azimov.R.id.pager);
    }

    @Override
    public void showPage(final int position) {

        // Called by the presenter and by swipes alike, so indicator, navigation and skip link are
        // refreshed together.
        indicator.setCurrentItem(position);

        updateNavigation(position);

        updateSkipVisibility(position);
    }

    @Override
    protected IntroPagerPresenter createPresenter() {
        final Serializable serializablePage =
            getArguments().getSerializable("ARG_PAGE");
        // A missing or wrong-typed argument gives a null page, which the presenter turns into an
        // empty list; showIntros then finds no intro at position 0 and the screen finishes.
        final Intro.IntroPage page =
            (serializablePage instanceof Intro.IntroPage) ? (Intro.IntroPage) serializablePage : null;
        return new IntroPagerPresenter(page);
    }

    private void onPageSelected(int position) {
        // Position is stored before refreshing controls, since updateSkipVisibility reads it
        // through isLastPage.
        getPresenter().setPosition(position);
        showPage(position);
    }

    private void hideNavigation() {
        // The arrow keeps its layout space while the text link collapses.
        arrowView.setVisibility(View.INVISIBLE);
        negativeActionView.setVisibility(View.GONE);
    }

    private void hideSkip() {
        // INVISIBLE rather than GONE keeps the skip link's space in the layout.
        skipView.setVisibility(View.INVISIBLE);
    }

    private void loadIntros() {
        getPresenter().loadIntros();
    }

    /**
     * Updates the navigation buttons, based on the position
     *
     * @param position the current position
     */
    private void updateNavigation(int position) {
        final Intro intro = adapter.getIntro(position);
        // No intro at this position, such as position 0 of an empty list, means nothing is left to
        // show, so the screen finishes.
        if (intro != null) {
            final String actionSkip = intro.getActionSkip();
            if (intro.getIntroType() != Intro.IntroType.PLAIN && CONFIG.introEnableBottomBarNegativeButton() && !intro.isMandatory()) {
                // A skip label shows as text; without one the arrow stands in.
                if (!TextUtils.isEmpty(actionSkip) && Intro.IntroType.PLAIN != intro.getIntroType()) {
                    arrowView.setVisibility(View.GONE);
                    negativeActionView.setVisibility(View.VISIBLE);

                    negativeActionView.setText(actionSkip);
                } else {
                    arrowView.setVisibility(View.VISIBLE);
                    negativeActionView.setVisibility(View.GONE);
                }
            } else {
                hideNavigation();
            }
        } else {
            finish();
        }
    }

    /**
     * Updates the skip view's visibility, based on the position
     *
     * @param position the current position
     */
    private void updateSkipVisibility(int position) {

        final IntroPagerPresenter presenter = this.getPresenter();
        // Skip-all is hidden on the final index or a mandatory page: with three intros, positions
        // 0 and 1 show it and position 2 hides it.
        final boolean notLastPage = !(presenter.isLastPage() || position == presenter.getLastIndex());

        if(notLastPage) {
            showSkip();
        } else {
            hideSkip();
        }
    }

    private void showSkip() {
        // Leaves the link untouched when skip-all is disabled in config.
        if (CONFIG.introEnableSkipAll()) {
            skipView.setVisibility(View.VISIBLE);
        }
    }

    protected IntroPagerView asIntroPagerView() {
        return this;
    }
}
