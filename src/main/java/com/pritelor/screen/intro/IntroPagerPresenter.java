/*
 * Keeps the loaded intros for a page, the subset the pager shows and the current position, and
 * decides when the intro flow ends. loadIntros fetches intros off the main thread and filters
 * them; skip and bus messages advance through applyIntros, which marks intros shown and either
 * moves the view to another page or finishes it. The presenter listens on the event bus only while
 * a view is attached.
 */
package com.pritelor.screen.intro;

import android.os.AsyncTask;
import android.os.Bundle;

import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.core.model.Product;
import com.pritelor.core.presenter.MvpPresenter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents intro information
 */
class IntroPagerPresenter extends MvpPresenter<IntroPagerView> {

    private final Intro.IntroPage page;
    /**
     * allIntros keeps every loaded intro so enabled states can be re-filtered later; enabledIntros
     * is what the pager shows and ends at the first mandatory intro.
     */
    private List<Intro> allIntros = new ArrayList<>();
    private List<Intro> enabledIntros =  new ArrayList<>();
    /**
     * Index into enabledIntros; it can fall out of range after setPosition or restore, and
     * getPosition clamps it back.
     */
    private int position = 0;

    IntroPagerPresenter(Intro.IntroPage page) {
        this.page = page;
    }

    int getLastIndex() {
        // Gives -1 for an empty list, so any index compared against it counts as past the end.
        return enabledIntros != null ? enabledIntros.size() - 1 : 0;
    }

    boolean isLastPage() {
        if(enabledIntros.isEmpty()) {
            return false;
        }

        // Because filterEnabled stops at the first mandatory intro, a mandatory intro can only be
        // the last entry here.
        return enabledIntros.get(getPosition()).isMandatory();
    }

    /**
     * Loads the intro pages asynchronously
     */
    void loadIntros() {
        // Runs on the serialManager executor. A null page produces an empty list instead of a
        // query.
        new AsyncTask<Intro.IntroPage, Void, List<Intro>>() {
            @Override
            protected List<Intro> doInBackground(final Intro.IntroPage... params) {
                final Intro.IntroPage page = params[0];
                final List<Intro> intros =
                    page != null ? Intro.getIntrosForPage(page) : new ArrayList<Intro>();
                return intros;
            }

            @Override
            protected void onPostExecute(final List<Intro> intros) {
                super.onPostExecute(intros);

                final IntroPagerView view = getView();
                // Results arriving after the view detached are dropped, leaving both lists
                // unchanged.
                if (view != null) {
                    IntroPagerPresenter.this.allIntros = intros;
                    IntroPagerPresenter.this.enabledIntros = filterEnabled(allIntros);
                    view.showIntros(enabledIntros);
                }
            }
        }.executeOnExecutor(
            ThreadManager.serialManager().getExecutorService(),
            page);
    }

    void skipAll() {
        final IntroPagerView view = getView();
        if (view != null && enabledIntros != null) {
            final int lastIndex = getLastIndex();
            // Only the view is told to show the last index; position itself is not changed here.
            view.showPage(lastIndex);
            final GenericAnalyticEvent event = new GenericAnalyticEvent("/intro", "Skip All", null);
            Product.getInstance()
                .getAnalyticsManager()
                .trackEvent(event);
        }
    }

    void skip() {
        if (enabledIntros != null) {
            final Intro intro = enabledIntros.get(getPosition());
            final GenericAnalyticEvent event = new GenericAnalyticEvent("/intro", "Skip", intro.getActionText());
            Product.getInstance()
                .getAnalyticsManager()
                .trackEvent(event);
        }

        // Passing the current list unchanged makes applyIntros move to the intro after the current
        // one by sort order, or finish after the last.
        applyIntros(enabledIntros);
    }

    @Subscribe
    public void onNextIntroPage(final OnNextIntroPage msg) {
        final IntroPagerView view = getView();
        if (view != null) {
            // If we've moved forward, skip current page and show next (if possible).

            if (msg.forward) {
                skip();
            } else {
                // Recalculate the enabled intros and move to the matching position
                final List<Intro> updatedIntros = filterEnabled(allIntros);
                // The view gets the new list before applyIntros, which still reads the current
                // intro from the old enabledIntros before replacing it.
                view.showIntros(updatedIntros);
                applyIntros(updatedIntros);
            }
        }
    }

    /**
     * Returns the position
     *
     * @return the position
     */
    int getPosition() {
        // Clamps in place: with 3 enabled intros a stored position of 5 becomes 2, and an empty
        // list gives 0.
        if(position >= enabledIntros.size()) {
            position = Math.max(enabledIntros.size() - 1, 0);
        }
        return position;
    }

    /**
     * Restores the presenter
     *
     * @param savedInstanceState the instance state
     */
    void restore(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("ARG_POSITION", 0);
        }
    }

    /**
     * Applies the updated intros to the presenter. The new position is found by comparing
     * the sort order of the current intro with the updated intros.
     *
     * @param updatedEnabledIntros the updated intros
     */
    private void applyIntros(List<Intro> updatedEnabledIntros) {
        final IntroPagerView view = getView();
        if (view == null) {
            return;
        }

        // same sort order: the next intro; otherwise the first intro sorted after the current one
        int newPositionIndex = 0;
        if (enabledIntros != null && updatedEnabledIntros != null) {
            // Read from the old list before it is replaced below, so the current intro is found
            // even if the updated list dropped it.
            final Intro currentIntro = enabledIntros.get(getPosition());
            currentIntro.markShown();
            final int currentSortOrder = currentIntro.getIntroSortOrder();
            for (int i = 0; i < updatedEnabledIntros.size(); i++) {
                final int so = updatedEnabledIntros.get(i).getIntroSortOrder();
                if (currentSortOrder == so) {
                    // Example: current order 20 in [10, 20, 30] gives index 2; in [10, 30] the
                    // first larger order gives index 1; in [5, 10] nothing matches and it stays 0.
                    newPositionIndex = i + 1;
                    break;
                } else if (so > currentSortOrder) {
                    newPositionIndex = i;
                    break;
                }
            }
        }

        enabledIntros = updatedEnabledIntros;

        //Past the last intro: mark all as shown and finish
        if (newPositionIndex > getLastIndex()) {
            for (final Intro intro : enabledIntros) {
                intro.markShown();
            }

            // Example: current order 20 in [10, 20] gives index 2, past last index 1, so all are
            // marked shown and the view finishes.
            view.finish();

            return;
        }

        // Position is stored before showPage so the view's isLastPage and skip checks see the new
        // page.
        position = newPositionIndex;

        view.showPage(newPositionIndex);
    }

    @Override
    public void attachView(IntroPagerView view) {
        super.attachView(view);
        // Registering here means onNextIntroPage fires only while a view is attached; detachView
        // unregisters.
        BusProvider.register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        BusProvider.unregister(this);
    }

    void setPosition(int position) {
        this.position = position;
    }

    private List<Intro> filterEnabled(List<Intro> intros) {
        final List<Intro> updatedIntros = new ArrayList<>();
        for (int i = 0; i < intros.size(); i++) {
            final Intro intro = intros.get(i);
            // Example: [A enabled, B disabled, C enabled and mandatory, D enabled] yields [A, C];
            // intros after a mandatory one never appear.
            if (intro.getIntroType().isEnabled()) {
                updatedIntros.add(intro);

                if(intro.isMandatory()) {
                    return updatedIntros;
                }
            }
        }
        return updatedIntros;
    }

    public void save(final Bundle outState) {
        if (outState != null) {
            // Stored under the key that restore reads back with getInt.
            outState.putSerializable("ARG_POSITION", position);
        }
    }
}
