package com.selbero.azimov;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.pritelor.core.model.Product;
import com.pritelor.screen.tos.TosComponent;
import com.selbero.azimov.fragments.DetailsView_Fragment;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The start's first steps: the terms of use (S1 J3) and a link that opens the app (J2). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLinkTest {

    @Rule public final ServerRule server = new ServerRule();

    /** J2: an app link tapped outside the app starts it and, once the event is open, shows the linked venue. */
    @Test
    public void linkAtStartOpensItsScreen() throws Exception {
        AppRunner app = AppRunner.start(Uri.parse("ces:///venue?serial=2"));
        assertTrue(app.shown() instanceof DetailsView_Fragment);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Hall A", "Ground floor")));
    }

    /** J3: the first start asks for the terms of use; once agreed they are not asked again. */
    @Test
    public void termsAgreedAtFirstStartAreKept() throws Exception {
        assertTrue(terms().isTermsRequired());
        AppRunner.start();
        assertFalse(terms().isTermsRequired());
    }

    private static com.pritelor.screen.tos.TosUseCase terms() {
        return Product.getInstance().getScreenComponent(TosComponent.class).createTosUseCase();
    }
}
