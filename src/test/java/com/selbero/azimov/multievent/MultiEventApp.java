package com.selbero.azimov.multievent;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import com.selbero.azimov.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The app as a multi-event build with the list-style event picker: the build's resources CONFIG_multi_db_picker (an event
 * catalogue to pick from) and CONFIG_multi_event_use_legacy (its list-style picker in place of the newer one) are on.
 */
@Implements(Resources.class)
public class MultiEventApp extends ShadowResources {

    @RealObject private Resources resources;

    @Implementation
    protected boolean getBoolean(int id) {
        return id == R.bool.CONFIG_multi_db_picker || id == R.bool.CONFIG_multi_event_use_legacy || reflector(Built.class, resources).getBoolean(id);
    }

    /** The same build with the tiled picker (CONFIG_multievent_picker_tiled on). */
    @Implements(Resources.class)
    public static class Tiled extends MultiEventApp {
        @Implementation
        @Override
        protected boolean getBoolean(int id) {
            return id == R.bool.CONFIG_multievent_picker_tiled || super.getBoolean(id);
        }
    }

    /** The tiled build with its sort tabs (CONFIG_multi_event_show_sorts on). */
    @Implements(Resources.class)
    public static class TiledSorts extends Tiled {
        @Implementation
        @Override
        protected boolean getBoolean(int id) {
            return id == R.bool.CONFIG_multi_event_show_sorts || super.getBoolean(id);
        }
    }

    @ForType(Resources.class)
    interface Built {
        @Direct
        boolean getBoolean(int id);
    }

    /** The same build with the picker's about screen (CONFIG_multievent_picker_enable_about_screen on). */
    @Implements(Resources.class)
    public static class AboutScreen extends MultiEventApp {
        @Implementation
        @Override
        protected boolean getBoolean(int id) {
            return id == R.bool.CONFIG_multievent_picker_enable_about_screen || super.getBoolean(id);
        }
    }

    /** The same build with a tap on an event in the list launching it (CONFIG_multi_event_direct_launch on). */
    @Implements(Resources.class)
    public static class DirectLaunch extends MultiEventApp {
        @Implementation
        @Override
        protected boolean getBoolean(int id) {
            return id == R.bool.CONFIG_multi_event_direct_launch || super.getBoolean(id);
        }
    }
}
