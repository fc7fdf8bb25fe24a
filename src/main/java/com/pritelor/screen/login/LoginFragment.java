/*
 * Shows the login screen and acts as its own MVP view for LoginPresenter. Once the activity
 * exists, it asks the presenter to start login with the screen's nav, and the presenter either
 * logs in with tokens or calls showLogin back. showLogin finishes at once when a sync account
 * exists; otherwise it fills the empty view with instructions and an attendee login action. Bus
 * registration lets an attendee login event rerun that check.
 */
package com.pritelor.screen.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.config.SEMANTICS;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.emptyview.EmptyView;

public class LoginFragment extends MVPAzimovFragmentImpl<MvpLoginView, LoginPresenter> implements MvpLoginView {
  private EmptyView emptyView;

  @Override
  public void goBack() {
    // The presenter calls this when finishLogin runs after navigation was already handed off.
    getFragmentManager().popBackStack();
  }

  @Override
  public CharSequence getTitle() {
    CharSequence title = super.getTitle();
    // An empty title falls back to the generic login string.
    return TextUtils.isEmpty(title) ? Controller.getAppContext().getString(R.string.title_login) : title;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onViewCreated, so emptyView is already bound when the presenter calls showLogin
    // back.
    getPresenter().startLogin(getNav());
  }

  @Subscribe
  public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin attendeeLogin) {
    showLogin();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Turns on bus registration so that onAttendeeLogin can receive login events.
    enableBusRegistration();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_login, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    emptyView = view.findViewById(R.id.ev_empty);
  }

  @Override
  protected LoginPresenter createPresenter() {
    return new LoginPresenter();
  }

  @Override
  protected MvpLoginView createMvpView() {
    return this;
  }

  @Override
  public void showLogin() {
    // Having a sync account counts as being logged in.
    if(isLoggedIn()) {
      presenter.finishLogin();
    } else {
      setupEmptyView();
    }
  }


  private void setupEmptyView() {
    final String text = SEMANTICS.loginInfoInstructions();
    final String subText = SEMANTICS.loginSubtitleInfoInstructions();
    EmptyView.Builder builder = EmptyView.Builder.of(emptyView);

    builder.setAttendeeAction(getActivity(), getString(R.string.login), new AttendeeApi.OnAttendeeActivatedListener() {
      @Override
      public void onActivated(boolean cancel) {
      }

      @Override
      public void onCancel() {
        // Cancel and decline both reset the empty view to the same state that setupEmptyView
        // sets.
        emptyView.setState(2);
      }

      @Override
      public void onDeclined() {
        emptyView.setState(2);
      }
    });

    // The icon is set only when the theme supplies a drawable under that name.
    Drawable drawable = Theme.DrawableBuilder.fromName("login_info_image").build();
    if(drawable != null) {
      builder.setIcon(drawable);
    }
    builder.setTitle(text);
    builder.setSubtitle(subText);
    builder.build();
    emptyView.setState(2);
    // The view is made visible only after the builder has been applied.
    emptyView.setVisibility(View.VISIBLE);
  }

  private boolean isLoggedIn() {
    return AttendeeApi.getInstance().hasSyncAccount();
  }
}
