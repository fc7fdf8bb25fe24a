package com.pritelor.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.http.SSLPinningRegistry;
import com.pritelor.detail.DetailScreenComponent;
import com.pritelor.router.RouterComponent;
import com.pritelor.screen.map.MapComponent;
import com.pritelor.screen.tos.TosComponent;
import com.pritelor.screen.tos.TosFragment;
import com.selbero.azimov.fragments.DetailsView_Fragment;
import com.selbero.azimov.pojo.Nav;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (Controller.onCreate) builds the product with every module's components. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Test
    public void startingTheAppRegistersAndInitializesTheComponents() {
        Product product = Product.getInstance();

        // initialize() ran on the app components: the pin registry holds its default pins and
        // the router is built.
        assertFalse(product.getAppComponent(SSLPinningRegistry.class).getPins().isEmpty());
        product.getAppComponent(RouterComponent.class).getRouter().getClass();

        // Each screen component's route opens its fragment, the detail component adds its routes.
        assertEquals(TosComponent.TITLE, product.getScreenComponent(TosComponent.class).getTitle());
        assertTrue(new Nav(TosComponent.TITLE).createFragment() instanceof TosFragment);
        product.getScreenComponent(DetailScreenComponent.class);
        assertTrue(new Nav("/venue").createFragment() instanceof DetailsView_Fragment);

        // A screen component's lazy initializer runs on its first lookup: the deep maps register
        // their map creator.
        assertFalse(product.getScreenComponent(MapComponent.class).getMapCreatorRegistry().getAll().isEmpty());
    }
}
