/*
 * Declares what the login presenter asks of its view: go back, or show login.
 */
package com.pritelor.screen.login;

import com.pritelor.core.interfaces.IMvpView;

public interface MvpLoginView extends IMvpView {
  void goBack();
  void showLogin();
}
