package com.galnevel.ces;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorralio.livesafesdk.base.ZensaRixSDK;
import com.pritelor.core.model.Product;
import com.pritelor.library.feature.bot.BotComponent;
import com.pritelor.library.feature.bot.GenericBotComponent;
import com.pritelor.library.feature.recommendations.app.RecommendationsAppComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Product.init, as the app's Controller calls it, loads this package's ProductCustom with its wiring. */
@RunWith(RobolectricTestRunner.class)
public class ProductCustomTest {

    @Test
    @Config(application = Application.class)
    public void productInitLoadsThisPackagesProductWithTheSafetySdkAndItsComponents() {
        Product.init(RuntimeEnvironment.getApplication());
        Product product = Product.getInstance();
        assertTrue(String.valueOf(product), product instanceof ProductCustom);
        assertNotNull(ZensaRixSDK.getInstance());
        assertTrue(product.getScreenComponent(BotComponent.class) instanceof GenericBotComponent);
        assertNotNull(product.getAppComponent(RecommendationsAppComponent.class));
    }
}
