/*
 * Checks, under Robolectric, that the app's Product singleton is this package's ProductCustom with
 * the safety SDK created and its bot and recommendations components set up. It also checks that
 * the safety tab's fragment, hosted in a bare activity, shows the configured no-internet message
 * while no SDK session exists. The two tests share no state, and each reads the process-wide
 * singletons as app start-up leaves them.
 */
package com.galnevel.ces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.galnevel.ces.zensarix.TipListViewFragment;
import com.galnevel.ces.zensarix.ZensaRixConfig;
import com.pritelor.core.model.Product;
import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.GenericBotComponent;
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app loads this package's ProductCustom (Product.init, which its Controller calls) and its safety tab. */
@RunWith(RobolectricTestRunner.class)
public class ProductCustomTest {

    @Test
    public void theAppsControllerLoadsThisPackagesProductWithTheSafetySdkAndItsComponents() {
        // Nothing is started here, so the instance and the SDK must already exist once the
        // Robolectric application has been created.
        Product product = Product.getInstance();
        // The product's own string is the failure message, so a failure names the class that was
        // loaded instead.
        assertTrue(String.valueOf(product), product instanceof ProductCustom);
        assertNotNull(ZensaRixSDK.getInstance());
        assertTrue(product.getScreenComponent(BotComponent.class) instanceof GenericBotComponent);
        assertNotNull(product.getAppComponent(RecommendationsAppComponent.class));
    }

    @Test
    public void theSafetyTabSaysSoWhenTheSdkHasNoSessionYet() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because setup creates the views, and AppCompat views need
        // an AppCompat theme.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        // commitNow runs the transaction synchronously, so the fragment's view exists for the
        // lookup below.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new TipListViewFragment()).commitNow();

        TextView message = host.findViewById(R.id.live_safe_no_internet_tv);
        // This test starts no session, so the tab is expected to show the config's no-internet
        // text.
        assertEquals(new ZensaRixConfig().getNoInternetMessage(), message.getText().toString());
    }
}
