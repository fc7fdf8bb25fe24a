/*
 * Hosts the intro flow. It shows the startup intro pager in the content frame, themes or hides the
 * action bar according to a theme flag, and listens on the event bus while resumed. A ReplaceInfo
 * event stacks a fragment tagged "login" over the intro and marks the content as replaced, and a
 * later attendee login removes that tagged fragment. Back presses either restart the intro when
 * content was replaced, or let the current fragment consume the press before default handling.
 */
package com.pritelor.screen.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.activity.theme.ActivityThemer;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.controllers.DialogController;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.Intro;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.pojo.ScreenHelper;
import com.selbero.azimov.pojo.info.ReplaceInfo;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.Util;

public class LoaderIntroActivity extends AppCompatActivity {

  private DialogController dialogController;
  private ActivityThemer themer;
  private boolean loginReplaced;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.intro_activity);
    dialogController = new DialogController(this);
    // On recreation the fragment manager restores the pager itself, so the pager is added only on
    // a fresh start; adding it again would put a second copy in the frame.
    if (savedInstanceState == null) {
      showStartupPage();
    }
    themer = new ActivityThemer(this);

    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      // The flag defaults to false, and in that case both the padding view and the action bar are
      // hidden.
      if(Theme.getFlag("intro_show_action_bar", false)) {
        themer.applyThemers();
        applyActionBarTheme();
      } else {
        findViewById(R.id.view_padding).setVisibility(View.GONE);
        actionBar.hide();
      }
    }
  }

  private void applyActionBarTheme() {
    // Nothing is themed when there is no action bar or its title is null.
    if(this.getSupportActionBar() == null || this.getSupportActionBar().getTitle() == null) { return; }

    String title = ScreenHelper.getInstance().getScreenTitle(new Nav("/intro"));

    // An empty screen title for the intro path leaves the existing title as it is.
    if(Util.isNotEmpty(title)) {
      themer.setActionBarTitle(title);
    }
  }

  private void showStartupPage() {
    final Fragment introFragment = IntroPagerFragment.newInstance(Intro.IntroPage.STARTUP);
    final FragmentManager fragmentManager = getSupportFragmentManager();
    final FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(R.id.content_frame, introFragment);
    transaction.commit();
  }

  @Override
  protected void onPause() {
    // Unregistering in onPause pairs with registering in onResume, so bus events reach this
    // activity only while it is resumed.
    BusProvider.unregister(this);
    super.onPause();
    dialogController.onPause();
  }

  @Override
  protected void onResume() {
    BusProvider.register(this);
    super.onResume();
    dialogController.onResume();
  }

  @Subscribe
  public void replaceInfo(ReplaceInfo info) {
    // Set here and never cleared in this class, so every later back press restarts the intro.
    loginReplaced = true;
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // Uses add rather than replace, so the intro stays underneath; onAttendeeLogin looks the
    // fragment up by the "login" tag.
    fragmentTransaction.add(R.id.content_frame, info.getFragment(), "login");
    fragmentTransaction.addToBackStack((String) null);
    fragmentTransaction.commit();
  }

  @Subscribe
  public void onAttendeeLogin(AttendeeApi.OnAttendeeLogin login) {
    // Remove the login fragment if there is one.
    FragmentManager fm = getSupportFragmentManager();

    Fragment fragment = fm.findFragmentByTag("login");
    if(fragment == null) { return; }

    FragmentTransaction transaction = fm.beginTransaction();
    transaction.remove(fragment);
    transaction.commit();
  }

  @Override
  public void onBackPressed() {
    // Restart the intro if another screen replaced its content
    if (loginReplaced) {
      // A fresh instance is started and this one is finished; the default handling at the end of
      // the method still runs afterwards.
      Intent intent = new Intent(this, LoaderIntroActivity.class);
      startActivity(intent);
      finish();
    } else {
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

      boolean hasConsumedBackPress = false;
      // A fragment in the frame that consumes the press stops all further handling here.
      if(fragment != null && fragment instanceof AzimovFragment) {
        hasConsumedBackPress = ((AzimovFragment) fragment).onBackPressed();
      }

      if (hasConsumedBackPress) {
        return;
      }

      // Result code 342 is set only when no fragment consumed the press.
      setResult(342);
    }
    super.onBackPressed();
  }
}
