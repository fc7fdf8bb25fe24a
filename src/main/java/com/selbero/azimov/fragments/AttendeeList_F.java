/*
 * Lists attendees, or first the attendee categories, in a single list view whose merge adapter
 * holds both a category adapter and an attendee adapter. Loader 0 yields categories and loader 1
 * yields attendees for categoryId, where -1 means no category. Each finished load gives its cursor
 * to one adapter and clears the other, so only one list shows at a time. categoryId comes from
 * saved state, the navigation, a tapped category, or back, which resets it. Until the user has a
 * sync account, the needed badge link and view permission, the empty view's button text, click
 * action, image, title and subtitle are chosen from the same ordered checks. Bus events for a
 * ready database, a login or a favorites change rebuild the list or update the header count.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.config.CONFIG;
import com.pritelor.config.SEMANTICS;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.AttendeeAdapter;
import com.selbero.azimov.adapter.AttendeeCategoryAdapter;
import com.selbero.azimov.fragments.analytics.AttendeeListScreenView;
import com.selbero.azimov.fragments.analytics.ScreenViewUtil;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.AttendeeCategory;
import com.selbero.azimov.model.userData.AttendeeFavorites;
import com.selbero.azimov.pojo.FavoriteChange;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;

import java.lang.ref.WeakReference;

/**
 * Attendee list.
 */
public class AttendeeList_F extends ListWithAdBanners_F {

  @Override
  protected boolean shouldRegisterBus() {
    // Registering with the bus is what lets the @Subscribe methods below receive events.
    return true;
  }

  @Override
  protected void setupContent() {
    super.setupContent();
    final AttendeeApi attendeeApi = AttendeeApi.getInstance();
    // The list is built only with a sync account, view permission and a ready DB. Otherwise the
    // empty view is shown and the login-button methods below describe the missing step.
    if (attendeeApi.hasSyncAccount() && attendeeApi.canViewAttendeeList() && attendeeApi.isDbReady()) {
      // A category in the navigation overrides the current one; without one, a saved or tapped
      // category stays.
      final long newCategoryId = getCategoryIdFromNavigation();
      if (newCategoryId != -1) {
        this.categoryId = newCategoryId;
      }

      // Both adapters must exist before the loader restarts, because onLoadFinished hands cursors
      // to both of them.
      setupAttendeeList();
      setupCategoryList();
      restartAttendeeLoader();

      addDeepLinkHeader();
    } else {
      hideEmptyView();
    }
  }

  @Override
  protected View.OnClickListener createLoginClickListener() {
    final AttendeeApi attendeeApi = AttendeeApi.getInstance();
    // The checks run in the same order as getLoginButtonText, so the button's label always matches
    // what a click does.
    if (!attendeeApi.hasSyncAccount()) {
      return v -> {
        // No listener is passed here, so nothing in this method reacts to the activation result.
        AttendeeApi.getInstance().activate(getActivity(), (AttendeeApi.OnAttendeeActivatedListener) null);
      };
    } else if (attendeeApi.needsBadgeLink()) {
      return v ->
          AttendeeApi.getInstance().onActivationNeeded((Activity) getActivity(), new AttendeeApi.OnAttendeeActivatedListener() {
            // Only an activation rebuilds the content (on the main thread: the result comes from
            // the download's thread); a cancel or decline leaves it.
            @Override
            public void onActivated(boolean successfullyLoggedIn) {
              Util.runOnMainThread(() -> setupContent());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onDeclined() {
            }
          });
    } else if (!attendeeApi.canViewAttendeeList()) {
      return v -> {
        ReplaceInfoUtil.handleNav(new Nav("/settings"));
      };
    }

    return super.createLoginClickListener();
  }

  @Override
  protected String getLoginButtonText() {
    final AttendeeApi attendeeApi = AttendeeApi.getInstance();
    // No account is checked first, then a missing badge link, then missing view permission; only
    // when all pass does the base class decide.
    if (!attendeeApi.hasSyncAccount()) {
      return getString(R.string.login);
    } else if (attendeeApi.needsBadgeLink()) {
      return getString(R.string.btn_link_badge);
    } else if (!attendeeApi.canViewAttendeeList()) {
      return getString(R.string.attendee_my_profile_settings);
    }

    return super.getLoginButtonText();
  }

  @Override
  public Drawable createMegaphoneDrawable() {
    final AttendeeApi attendeeApi = AttendeeApi.getInstance();
    // The login image is shown only for a missing account or a missing view permission; the
    // badge-link case gets no image.
    if (!attendeeApi.hasSyncAccount() || !(attendeeApi.canViewAttendeeList())) {
      return ContextCompat.getDrawable(requireContext(), R.drawable.attendee_list_login);
    }

    return null;
  }

  @Override
  public String getTbaSubtitle() {
    final AttendeeApi attendeeApi = AttendeeApi.getInstance();
    if (!attendeeApi.hasSyncAccount()) {
      return SEMANTICS.attendeeLoginButtonTitle();
    } else if (attendeeApi.needsBadgeLink()) {
      return SEMANTICS.attendeeListNoBadge();
    } else if (!Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_list)) {
      return SEMANTICS.noPermissionAttendeeList();
    } else if (!attendeeApi.canViewAttendeeList()) {
      return SEMANTICS.attendeesPermissionViewSubtitle();
    } else if (attendeeApi.isDbReady()) {
      // Once the database is ready, the text depends on whether a category is selected; before
      // that, the subtitle is null.
      return getString(categoryId == -1 ? R.string.no_attendees : R.string.no_attendees_for_category);
    }

    return null;
  }

  @Override
  public String getTbaTitle() {
    final AttendeeApi attendeeApi = AttendeeApi.getInstance();
    // Both branches give the same title; the result is null only when every setup check passes but
    // the database is not ready.
    if (!attendeeApi.hasSyncAccount() || attendeeApi.needsBadgeLink() || !Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_list) || !attendeeApi.canViewAttendeeList()) {
      return SEMANTICS.emptyViewNoResultsTitle();
    } else if (attendeeApi.isDbReady()) {
      return SEMANTICS.emptyViewNoResultsTitle();
    }

    return null;
  }

  @Override
  protected boolean isLoginButtonShown() {
    final AttendeeApi attendeeApi = AttendeeApi.getInstance();
    // A database that is still loading does not bring up the login button.
    return !attendeeApi.hasSyncAccount() || attendeeApi.needsBadgeLink() || !attendeeApi.canViewAttendeeList();
  }

  /**
   * Starts the category loader (id 0) when no category is selected and categories are
   * available, otherwise the attendee loader (id 1).
   */
  protected void restartAttendeeLoader() {
    // With no category selected and a single category, loader 1 runs with categoryId -1 instead of
    // showing a one-item category list.
    if (this.categoryId == -1 && AttendeeCategory.hasMultipleCategories(getAppContext())) {
      LoaderManager.getInstance(this).restartLoader(0, null, this);
    } else {
      LoaderManager.getInstance(this).restartLoader(1, null, this);
    }
  }

  /**
   * Sets the category id from extras if possible
   *
   * @return the category id
   */
  private long getCategoryIdFromNavigation() {
    Nav nav = getNavigation();
    if (nav != null) {
      // A missing or non-numeric category gives null and so -1; "42" gives 42.
      Long categoryVal = MathUtil.parseLongOrDefault(nav.getCategory(), (Long) null);
      if (categoryVal != null) {
        return categoryVal;
      }
    }
    return -1;
  }

  /**
   * Set up the attendee list
   */
  private void setupAttendeeList() {
    final ListView lv = getListView();
    attendeeAdapter = new AttendeeAdapter(
        getActivity(),
        // action listener
        view -> {
          // The row's tag holds the attendee serial id as a Long; only positive ids open the
          // attendee.
          long serialId = (Long) view.getTag();
          if (serialId > 0) {
            ReplaceInfoUtil.refreshObject(new Attendee(serialId));
          }
        }
    );
    if (categoryId != -1) {
      final AttendeeCategory category = new AttendeeCategory(categoryId);
      final String categoryName = category.name();
      // Fast scroll is turned off only when a category is selected and its name is at most one
      // character long, empty included; a null name keeps it on.
      if (categoryName != null && categoryName.length() <= 1) {
        lv.setFastScrollEnabled(false);
      } else {
        lv.setFastScrollEnabled(true);
      }
    } else {
      lv.setFastScrollEnabled(true);
    }
    mergeAdapter.addAdapter(attendeeAdapter);
  }

  /**
   * Set up the category adapter
   */
  private void setupCategoryList() {
    categoryAdapter = new AttendeeCategoryAdapter(
        getActivity(),
        // action listener
        view -> {
          // Setting a positive id and rebuilding the content makes the next load use loader 1 for
          // that category.
          long newCatId = (Long) view.getTag();
          if (newCatId > 0) {
            categoryId = newCatId;
            setupContent();
          }
        }
    );
    mergeAdapter.addAdapter(categoryAdapter);
  }

  private void refreshList() {
    View view = getView();
    if (view != null) {
      // The empty view is reconfigured first, so its texts reflect the current account state
      // before the content is rebuilt.
      configureEmptyView(view);
    }
    setupContent();
  }

  @Subscribe
  public void onAttendeeDbReady(AttendeeApi.OnAttendeeDbReady onAttendeeDbReady) {
    refreshList();
  }

  @Subscribe
  public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin onAttendeeLogin) {
    refreshList();
  }

  @Override
  public void onDestroyView() {
    // Clearing these lets a recreated view get a fresh header, and stops favorite changes from
    // writing to a detached TextView.
    headerAdded = false;
    headerCountView = null;
    super.onDestroyView();
  }

  @Subscribe
  public void onFavoriteChange(FavoriteChange favoriteChange) {
    updateFavoriteCount();
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshOnResume();
  }

  protected void refreshOnResume() {
    FrameLayout emptyView = getEmptyView();
    if (emptyView != null) {
      // Only a screen still showing its empty view is rebuilt on resume, for example after the
      // user logged in elsewhere.
      if (emptyView.getVisibility() == View.VISIBLE) {
        refreshList();
      }
    }
    if (getNav() != null && getContext() != null) {
      AttendeeListScreenView screenView = new AttendeeListScreenView(getNav(),
          new WeakReference<>(getActivity()));
      ScreenViewUtil.trackScreenView(screenView);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The selected category survives recreation and is read back in onViewCreated.
    outState.putLong("SAVE_CATEGORY_SERIAL", categoryId);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // It is restored before super.onViewCreated, so it is already set while the base class goes
      // on setting up the view.
      categoryId = savedInstanceState.getLong("SAVE_CATEGORY_SERIAL", -1);
    }
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    final Nav nav = getNavigation();
    String interests = null;
    int topFilter = nav != null ? nav.getTopFilter() : -1;
    // A top filter of 3 is sent as the interests string "3"; -1 or no navigation means no interest
    // filter.
    if (topFilter > -1) {
      interests = Integer.toString(topFilter);
    }
    switch (id) {
      case (0):
        return AttendeeCategory.getCategoryLoader(
            getActivity(),
            interests
        );
      case (1):
        return Attendee.getLoaderForCategory(
            getActivity(),
            categoryId,
            interests
        );
    }

    // Any other loader id gives no loader.
    return null;
  }

  @Override
  public boolean onBackPressed() {
    // Back leaves a tapped category and returns to the categories, consuming the press; a category
    // that came from the navigation passes back on to the base class.
    if (categoryId > -1 && getCategoryIdFromNavigation() == -1) {
      categoryId = -1;
      restartAttendeeLoader();
      return true;
    }
    return super.onBackPressed();
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    switch (loader.getId()) {
      case (0):
        // Clearing the other adapter's cursor is what keeps only one list visible.
        categoryAdapter.changeCursor(data);
        attendeeAdapter.changeCursor(null);
        mergeAdapter.notifyDataSetChanged();
        break;
      case (1):
        attendeeAdapter.changeCursor(data);
        categoryAdapter.changeCursor(null);
        mergeAdapter.notifyDataSetChanged();
        break;
    }

    setListShown(true);
    // The empty state is updated after the list is shown, using the loader and cursor that just
    // finished.
    updateEmptyStateForCursor(loader, data);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    switch (loader.getId()) {
      case (0):
        // The adapters exist only if setupContent passed its checks, so a reset can come while
        // they are still null.
        if (categoryAdapter != null) {
          categoryAdapter.changeCursor(null);
          mergeAdapter.notifyDataSetChanged();
        }
        break;
      case (1):
        if (attendeeAdapter != null) {
          attendeeAdapter.changeCursor(null);
          mergeAdapter.notifyDataSetChanged();
        }
        break;
    }
  }

  /**
   * Adds a deep link header to the beginning of the attendee list
   * if config is set.
   */
  private void addDeepLinkHeader() {
    final String deepLink = CONFIG.favoritesAttendeesDeepLink();
    // headerAdded keeps a second setupContent from adding another header to the same list view.
    if (!headerAdded && Util.isNotEmpty(deepLink)) {
      headerAdded = true;
      View header = LayoutInflater.from(requireContext()).inflate(R.layout.header_attendee_deep_link, null);
      ((TextView) header.findViewById(R.id.txt_title)).setText(SEMANTICS.attendeeDeepLinkTitle());
      headerCountView = header.findViewById(R.id.txt_count);
      updateFavoriteCount();
      getListView().addHeaderView(header);

      // A tap on the header follows the configured deep link.
      header.setOnClickListener(view -> ReplaceInfoUtil.handleNav(new Nav(Uri.parse(deepLink))));
    }
  }

  /**
   * Updates the favorite count.
   */
  private void updateFavoriteCount() {
    // Writes the current favorites count into the header; nothing happens when no header exists.
    final TextView headerCountView = this.headerCountView;
    if (headerCountView != null) {
      headerCountView.setText(String.valueOf(new AttendeeFavorites().countColumns()));
    }
  }

  private AttendeeAdapter attendeeAdapter;
  private AttendeeCategoryAdapter categoryAdapter;
  private boolean headerAdded;
  private TextView headerCountView;

  private long categoryId = -1;

}
