/*
 * Gets the terms use case and the terms fragment from the same TosComponent, attaches the fragment
 * to a bare FragmentActivity, and watches the use case while the fragment's buttons are pressed.
 * The main looper is drained before the first click, so the fragment's view is up by then.
 */
package com.pritelor.screen.tos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.browser.customtabs.CustomTabsService;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.model.Product;
import com.selbero.azimov.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The terms of service screen: agreeing stores the acceptance, disagreeing clears it. */
@RunWith(RobolectricTestRunner.class)
public class TosFragmentTest {

    @Test
    public void agreeingStoresTheAcceptanceAndDisagreeingExits() {
        TosUseCase useCase = Product.getInstance().getScreenComponent(TosComponent.class).createTosUseCase();
        // Terms start out required, so the agree click below has a state to change.
        assertTrue(useCase.isTermsRequired());

        // No browser offers custom tabs on this machine.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before the fragment is added, so its views inflate with the app's theme
        // when commitNow attaches it.
        activity.setTheme(R.style.Theme_AzimovTheme);
        TosFragment fragment = (TosFragment) Product.getInstance().getScreenComponent(TosComponent.class).getFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs the work the fragment posted as it attached, before any button is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        fragment.requireView().findViewById(R.id.btn_agree).performClick();
        assertFalse(useCase.isTermsRequired());

        // Pressed after agreeing, so this shows the acceptance being cleared again, not just never
        // set.
        fragment.requireView().findViewById(R.id.btn_disagree).performClick();
        assertTrue(useCase.isTermsRequired());
    }
}
