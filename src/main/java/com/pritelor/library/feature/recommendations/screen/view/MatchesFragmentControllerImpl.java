/*
 * Drives the recommendations matches screen. It builds the view-model, layout, row and hide
 * helpers from the fragment's Nav, fetches filtered recommendations off the main thread, groups
 * them into the adapter, and falls back to a configurable empty view. getContentView must run
 * before any load, because requestMatches and showEmptyView use the empty view and the title,
 * subtitle, picture and button views it looks up there. Reloads come from the hide controller, bus
 * login events while registered, empty-view actions and the bottom bar, which switches between an
 * on-now request and a show-all request. All Rx subscriptions share one CompositeDisposable that
 * onDestroy clears.
 */
package com.pritelor.library.feature.recommendations.screen.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.analytics.AnalyticsManager;
import com.pritelor.analytics.events.GenericAnalyticEvent;
import com.pritelor.library.feature.recommendations.R;
import com.pritelor.library.feature.recommendations.app.domain.Filter;
import com.pritelor.library.feature.recommendations.app.domain.FilteredRequest;
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO;
import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTO;
import com.pritelor.library.feature.recommendations.screen.RecommendationsScreenComponent;
import com.pritelor.library.feature.recommendations.screen.RecommendationsSemantics;
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.LifeCycleDispatcher;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.NetworkUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MatchesFragmentControllerImpl implements MatchesFragmentController {

   private final RecommendationsScreenComponent screenComponent;
   private final AnalyticsManager analyticsManager;
   private final RecommendationsSemantics semantics;
   private final AzimovFragment fragment;
   protected final Nav nav;
   /**
    * Nav source, or null when that source is empty. It is sent with every request and handed to
    * the header and the helpers.
    */
   protected final String contextId;
   /**
    * Detail display types from the Nav, passed only to the layout manager.
    */
   protected List<String> selectedTags;

   private final MatchViewModelFactory viewModelFactory;
   private final MatchesAdapter adapter;
   /**
    * Last seen tablet-landscape state. requestMatches compares it with the current state and
    * pushes any change to the row factory and the layout manager.
    */
   private boolean tabletLayout;

   private final CompositeDisposable disposables = new CompositeDisposable();

   /**
    * Null until setBottomBar receives a non-null view. While it is null, updateBottomBar does
    * nothing.
    */
   @Nullable private BottomBarView bottomBar;

   private ImageView pictureView;
   private TextView subtitleView;
   private TextView titleView;
   private Button utilityButton;
   protected EmptyView emptyView;

   private MatchRowFactory rowFactory;
   private final MatchesLayoutManager layoutManager;
   /**
    * Holds at most one entry, filled by populateObjectTypes.
    */
   @NonNull protected List<ObjectTypeDTO> objectTypes = new ArrayList<>();
   /**
    * Hidden whenever the empty view is shown and made visible when groups are displayed. Each use
    * checks it for null.
    */
   protected View contentView;
   
   private final HideMatchesController hideController;

   public MatchesFragmentControllerImpl(@NonNull final RecommendationsScreenComponent screenComponent,
                                        @NonNull final AnalyticsManager analyticsManager,
                                        @NonNull final AzimovFragment fragment) {
      this.screenComponent = screenComponent;
      this.analyticsManager = analyticsManager;
      this.semantics = screenComponent.getSemantics();
      this.fragment = fragment;
      this.nav = fragment.getNav();
      final String contextIdData = nav.getSource();
      // Null and the empty string both end up as a null contextId.
      if (!TextUtils.isEmpty(contextIdData)) {
         this.contextId = contextIdData;
      } else {
         this.contextId = null;
      }

      // Must fill objectTypes before the factories and the hide controller below receive the list.
      populateObjectTypes();
      selectedTags = nav.getDetailDisplayTypes();

      final FragmentActivity activity = this.fragment.getActivity();
      this.tabletLayout = Util.isTabletLandscape();

      viewModelFactory = new MatchViewModelFactory(screenComponent.getAppComponent().getRecommendationsConfig(), objectTypes);
      layoutManager = createLayoutManager(viewModelFactory, objectTypes, selectedTags, tabletLayout);
      MatchViewFactory viewFactory = createViewFactory(activity, nav, contextId, objectTypes);
      rowFactory = createRowFactory(viewFactory, tabletLayout);
      hideController = new HideMatchesController(screenComponent, viewModelFactory, analyticsManager, contextId, nav, activity);
      adapter = new MatchesAdapter(hideController.getLongClickListener(), hideController.getClickListener(),
                                   hideController.getRatingClickListener(), rowFactory);
      // Each hide signal triggers a full reload on the main thread.
      disposables.add(hideController.getHideObservable()
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribe(b -> reload()));
   }

   /**
    * Converts recommendations into view models and groups them on an io thread. Then, on the main
    * thread, it either hands the groups to the adapter or shows the empty view.
    */
   private void displayRecommendations(List<RecommendationDTO> matches) {

      disposables.add(Observable.just(matches)
                           .map(viewModelFactory::toMatchViewModels)
                           .map(layoutManager::groupMatches)
                           .subscribeOn(Schedulers.io())
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribe(
                                       viewModels -> {
                                          // An empty grouped list, e.g. from zero recommendations,
                                          // leaves the adapter untouched and shows the empty view
                                          // instead.
                                          if (viewModels.size() > 0) {
                                             adapter.setGroups(viewModels);
                                          } else {
                                             final DefaultEmptyView view = buildEmptyView();
                                             showEmptyView(view);
                                          }
                                          if (contentView != null) {
                                             contentView.setVisibility(View.VISIBLE);
                                          }
                                       },
                                       throwable -> {
                                          // An error only swaps in the empty view when the adapter
                                          // has no rows yet. Rows that are already shown stay.
                                          if (adapter.getCount() < 1) {
                                             NetworkUtil.isOnline();
                                             final DefaultEmptyView view = buildEmptyView();
                                             showEmptyView(view);
                                          }
                                       })
      );
   }


   /**
    * Uses only the first Nav object type, paired with the sub_type param. For example, types
    * ["a","b"] with an empty sub_type give one ObjectTypeDTO("a", null). When the Nav has no
    * types, the list stays empty.
    */
   private void populateObjectTypes() {
      objectTypes.clear();
      String[] typeArr = nav.getObjTypes();
      if (typeArr != null && typeArr.length != 0) {
         String objectType = typeArr[0];
         String subObjectType = nav.getParam("sub_type");
         if (TextUtils.isEmpty(subObjectType)) {
            subObjectType = null;
         }
         objectTypes.add(new ObjectTypeDTO(objectType, subObjectType));
      }
   }

   @Override
   public void onStop() {
      // Stops bus events until onStart or onRestart registers again.
      BusProvider.unregister(this);
   }

   @Override
   public void onRestart() {
      BusProvider.register(this);
   }

   /**
    * Chooses the button action by attendee state. A logged-out user gets login, a pending
    * activation gets activation, and a listed "a" type with editable tags gets tag editing. With
    * none of these the view has no click action, and showEmptyView hides the button.
    */
   protected DefaultEmptyView buildEmptyView() {
      final AttendeeApi attendeeApi = AttendeeApi.getInstance();
      // "a" is the attendee object type
      boolean hasAttendeeType = false;
      for (ObjectTypeDTO objectType : objectTypes) {
         if (objectType.getType().equals("a")) {
            hasAttendeeType = true;
            break;
         }
      }
      DefaultEmptyView.Builder builder = new DefaultEmptyView.Builder(semantics);
      builder.setAttendeeApi(attendeeApi);
      // The restricted flag simply follows whether the "a" type was requested.
      builder.setRestricted(hasAttendeeType);
      builder.setHasPermission(Restrictions.getInstance().isPermitted(Restrictions.Permission.attendee_list));

      if (!attendeeApi.isLoggedIn()) {
         // login
         builder.setOnClick(view -> {
            final FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
               // Puts the empty view into state 1, as requestMatches does while fetching. Every
               // activation outcome returns it to state 0.
               emptyView.setState(1);
               AttendeeApi.getInstance().activate(activity, new AttendeeApi.OnAttendeeActivatedListener() {
                  @Override
                  public void onActivated(boolean attendeeFirstActivation) {
                     emptyView.setState(0);
                  }

                  @Override
                  public void onCancel() {
                     emptyView.setState(0);
                  }

                  @Override
                  public void onDeclined() {
                     emptyView.setState(0);
                  }
               });
            }
         });
      } else if (attendeeApi.needsActivation()) {
         // activate
         builder.setOnClick(view -> {
            final FragmentActivity activity = fragment.getActivity();
            if (activity != null)
               AttendeeApi.getInstance().activate(activity, b -> {
                  // Reloads only on an explicit true result. A null or false result leaves the
                  // screen as it is.
                  if (b != null && b) reload();
               });
         });
      } else if (hasAttendeeType) {
         if (attendeeApi.canEditTags()) {
            // go to tags
            builder.setOnClick(view -> {
               analyticsManager.trackEvent(new GenericAnalyticEvent(nav.getScreenName(), "Edit Tags Opened", null));
               final Nav tagsSelectionNav = new Nav("/tags_selection");
               // The attendee id is passed as a string serial to the tag selection screen.
               tagsSelectionNav.setSerial(AttendeeApi.getInstance().getAttendeeId() + "");
               ReplaceInfoUtil.handleNav(tagsSelectionNav);
            });
         }
      }
      return builder.build();
   }

   /**
    * Both login bus events reload. They arrive only while registered, from onStart until onStop.
    */
   @Subscribe
   public void onAttendeeLogin(AttendeeApi.OnAttendeeDbReady ready) {
      reload();
   }

   @Override
   public BaseAdapter getAdapter(){
      return adapter;
   }

   @Override
   public void reload() {
      // A plain reload with no filter flags set. The bottom bar sends a flag instead.
      FilteredRequest request = new FilteredRequest(contextId, objectTypes, new Filter(null, null), true);
      requestMatches(request);
   }

   /**
    * The constructor calls these overridable factory hooks, so an override runs before its
    * subclass's own fields are initialised.
    */
   protected MatchViewFactory createViewFactory(Activity activity,
         Nav nav,
         String contextId,
         List<ObjectTypeDTO> objectTypes) {
      return new MatchViewFactory(activity, nav, contextId, objectTypes);
   }

   @Subscribe
   public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin login) {
      reload();
   }

   @Override
   public EmptyView getContentView() {
      final Activity context = fragment.getActivity();
      // Builds a fresh EmptyView on every call and replaces the field. The title, subtitle,
      // picture and button views looked up below therefore always belong to the latest one.
      emptyView = EmptyView.Builder.of(new EmptyView(context)).build();
      View empty = emptyView.getView(0);

      titleView = (TextView) empty.findViewById(R.id.empty_title);
      subtitleView = (TextView) empty.findViewById(R.id.empty_subtitle);
      pictureView = (ImageView) empty.findViewById(R.id.empty_picture);
      utilityButton = (Button) empty.findViewById(R.id.btn_utility);

      // Shows the initial empty state before anything has been requested.
      final DefaultEmptyView view = buildEmptyView();
      showEmptyView(view);

      return emptyView;
   }

   protected MatchRowFactory createRowFactory(MatchViewFactory viewFactory, boolean tablet) {
      return new MatchRowFactory(viewFactory, tablet);
   }

   protected MatchesLayoutManager createLayoutManager(MatchViewModelFactory viewModelFactory, List<ObjectTypeDTO> objectTypes,
                                                      List<String> selectedTags, boolean tablet) {
      return new MatchesLayoutManager(viewModelFactory, objectTypes, selectedTags, tablet);
   }

   private void requestMatches(FilteredRequest request) {

      // check for tablet, if changed then update the row factory and layout manager
      boolean tablet = Util.isTabletLandscape();
      // Re-checks orientation on every request. For example, rotating a tablet into landscape
      // switches both the row factory and the layout manager to the wide layout before the new
      // rows are grouped.
      if (tablet != tabletLayout) {
         tabletLayout = tablet;
         rowFactory.setWideLayout(tabletLayout);
         layoutManager.setLandscape(tabletLayout);
      }

      emptyView.setVisibility(View.VISIBLE);
      // Within this class, only showEmptyView later sets a different state.
      emptyView.setState(1);

      disposables.add(screenComponent.getAppComponent().getFilteredRecommendationsUseCase().fetchFiltered(request)
                           .subscribeOn(Schedulers.io())
                           .observeOn(AndroidSchedulers.mainThread(), true)
                           .subscribe(matchesResponse -> {
                              displayRecommendations(matchesResponse.getRecommendations());
                              // showOnNow is inverted into showingAllMatches, and hasOnNow decides
                              // whether the bar is visible at all.
                              updateBottomBar(!matchesResponse.getShowOnNow(), matchesResponse.getHasOnNow());
                           }, throwable -> {
                              // only if adapter is empty.
                              if (adapter.getCount() < 1) {
                                 NetworkUtil.isOnline();
                                 final DefaultEmptyView view = buildEmptyView();
                                 showEmptyView(view);
                              }
                           }));

   }

   @Override
   public void attachToContainer(@NonNull ViewGroup container) {
      // The header uses the same context id and object types as the requests.
      screenComponent.getHeaderFactory().createHeader(contextId, objectTypes, container);

   }

   @Override
   public void onStart() {
      BusProvider.register(this);
   }

   @Override
   public boolean handleBack() {
      return false;
   }

   @Override
   public void onResume() {

   }

   @Override
   public void setBottomBar(BottomBarView bottomBarView) {
      if (bottomBarView == null)
         return;
      // Stored before updateBottomBar runs, so the bar starts with the show-all label and stays
      // hidden until a response reports hasOnNow.
      bottomBar = bottomBarView;
      bottomBar.removeAllItems();
      updateBottomBar(false, false);
   }

   /**
    * Rebuilds the single bar item. When showingAllMatches is set, the label offers the on-now
    * view; otherwise it offers show-all. A click requests with Filter(showingAllMatches, null).
    * For example, showOnNow false gives showingAllMatches true, the on-now label, and a click that
    * sends Filter(true, null).
    */
   private void updateBottomBar(boolean showingAllMatches, boolean show) {
      if (bottomBar != null) {
         bottomBar.removeAllItems();

         String label = showingAllMatches ? semantics.getOnNowLabel() : semantics.getShowAllLabel();
         BarItem.BarItemBuilder builder = new BarItem.BarItemBuilder(label, null);

         builder.setBar(bottomBar);

         builder.setOnClickListener(v -> {

            FilteredRequest request = new FilteredRequest(contextId, objectTypes, new Filter(showingAllMatches, null), true);
            requestMatches(request);
         });
         builder.build();
         bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
      }
   }

   protected void showEmptyView(DefaultEmptyView view) {
      // Only state 0 refreshes the title, subtitle, picture and button from the model. Any other
      // state is simply forwarded to emptyView. In both cases the content view is hidden.
      if (view.getState() == 0) {

         titleView.setText(view.getTitle());
         titleView.setVisibility(View.VISIBLE);

         subtitleView.setText(view.getSubTitle());
         subtitleView.setVisibility(View.VISIBLE);

         pictureView.setImageResource(view.getIconResId());
         pictureView.setVisibility(View.VISIBLE);

         final View.OnClickListener onClick = view.getButtonOnClick();
         // Without a click action the button is hidden, so a button from an earlier model is not
         // shown.
         if (onClick != null) {
            utilityButton.setText(view.getButtonText());
            utilityButton.setOnClickListener(onClick);
            utilityButton.setVisibility(View.VISIBLE);
         } else {
            utilityButton.setVisibility(View.GONE);
         }
      }
      emptyView.setState(view.getState());
      if (contentView != null) {
         contentView.setVisibility(View.GONE);
      }
   }

   @Override
   public void onCreate() {

   }

   @Override
   public void onRestore(Bundle state) {

   }

   @Override
   public void onSave(Bundle state) {

   }


   @Override
   public void onSaveInstanceState(Bundle outState) {

   }

   @Override
   public void onDestroy() {
      // Subscriptions, the hide controller and the row factory are released here. Bus registration
      // is handled by onStart and onStop.
      disposables.clear();
      hideController.release();
      rowFactory = null;
      LifeCycleDispatcher.dispatchDestroy(this);
   }
}
