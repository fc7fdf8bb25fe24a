/*
 * Decides where login leads and completes it. startLogin either signs in directly with the tokens
 * carried by the nav, or asks the view to show the login screen, and it records the nav to open
 * afterwards. finishLogin opens that nav on its first call and sends the view back on later calls.
 */
package com.pritelor.screen.login;

import com.pritelor.core.model.Product;
import com.pritelor.core.navigation.NavigationComponent;
import com.pritelor.core.presenter.MvpPresenter;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.alert.AlertUtil;
import com.selbero.azimov.util.alert.IAlertBuilder;

public class LoginPresenter extends MvpPresenter<MvpLoginView> {
  /**
   * False until finishLogin has handed the nav off; after that, further finishes pop back instead
   * of navigating again.
   */
  private boolean loginPending = false;
  private Nav nav;

  public void startLogin(Nav nav) {
    if(nav.isLoginReady()) {
      // With tokens, the destination becomes the app's default navigation item, or a nav with an
      // empty URI when there is none. Both blocking calls wait on the caller's thread.
      this.nav = Product.getInstance()
              .getAppComponent(NavigationComponent.class).getNavigationUseCase().blockingFirst().getDefaultNavigationItem()
              .map(item -> new Nav(item.getUri())).blockingGet(new Nav(""));
      loginWithCredentials(nav.getToken(), nav.getRefresh());
    } else {
      // Without tokens the nav's own redirect is kept first, as showLogin finishes at once when
      // a sync account exists; then the login screen is shown.
      this.nav = new Nav(nav.getRedirect());
      MvpLoginView view = getView();
      if(view != null) {
        view.showLogin();
      }
    }
  }

  public void finishLogin() {
    if(loginPending) {
      MvpLoginView view = getView();
      if(view != null) {
        view.goBack();
      }
    } else {
      loginPending = true;
      nav.setForceLogin(false);
      ReplaceInfoUtil.handleNav(nav);
    }
  }

  private void loginWithCredentials(String token, String refreshToken) {
    AttendeeApi.getInstance().loginWithTokens(token, refreshToken, new OnFinishListener() {
      @Override
      public void onFinish(Boolean success) {
        // The token result is moved to the main thread and dropped if the view has detached by
        // then. A failure falls back to the ordinary login screen.
        Util.runOnMainThread(new Runnable() {
          @Override
          public void run() {
            MvpLoginView view = getView();
            if(view != null) {
              if(success != null && success) {
                AlertUtil.newToastBuilder().setText(R.string.login_passwordless_login_success_toast_msg)
                        .setDuration(IAlertBuilder.Duration.LONG).show();
                finishLogin();
              } else {
                view.showLogin();
              }
            }
          }
        });
      }
    });
  }

}
