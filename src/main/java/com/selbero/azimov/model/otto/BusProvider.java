/*
 * Holds one process-wide MainThreadBus behind static methods. An IllegalArgumentException thrown
 * by register or unregister is discarded, so a failed registration or removal passes silently and
 * the caller is not told.
 */
package com.selbero.azimov.model.otto;

import com.squareup.otto.Bus;

public final class BusProvider
{

    private static final Bus bus = new MainThreadBus();

    public static Bus getBus()
    {
        return bus;
    }

    public static void register(final Object object)
    {
        try
        {
            bus.register(object);
        }
        catch (IllegalArgumentException e)
        {
        }
    }

    public static void unregister(final Object object)
    {
        try
        {
            bus.unregister(object);
        }
        catch (IllegalArgumentException e)
        {
        }
    }

    public static void post(final Object event)
    {
        bus.post(event);
    }

}
