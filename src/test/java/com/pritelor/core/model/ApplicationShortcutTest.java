/*
 * Starts the app once so it publishes its dynamic shortcuts, reads them back from the
 * ShortcutManager, and checks there is exactly one. It checks that shortcut's label and that its
 * intent targets the Loader activity. It then starts the app again with that intent's data URI. It
 * checks that the shortcut's screen content is shown and that the shortcut count is still one, not
 * two.
 */
package com.pritelor.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.selbero.azimov.AppRunner;
import com.selbero.azimov.Loader;
import com.selbero.azimov.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** The event database's launcher shortcuts are published; a shortcut starts the app on its screen, and they are there again after that launch. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ApplicationShortcutTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void aPublishedShortcutOpensItsScreen() throws Exception {
        AppRunner.start();
        ShortcutManager launcher = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        List<ShortcutInfo> shortcuts = launcher.getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("Venues", shortcuts.get(0).getShortLabel().toString());
        Intent tap = shortcuts.get(0).getIntent();
        // Only the component's class name is compared, not the package.
        assertEquals(Loader.class.getName(), tap.getComponent().getClassName());

        // Only the intent's data is passed on; the path it carries decides the first screen.
        AppRunner app = AppRunner.start(tap.getData());
        assertTrue(app.texts().toString(), app.texts().contains("Convention Centre"));
        // Still one after the second start: publishing again must not add a duplicate.
        assertEquals(1, launcher.getDynamicShortcuts().size());
    }
}
