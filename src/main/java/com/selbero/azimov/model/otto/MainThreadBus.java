/*
 * Otto bus that delivers every event on the main thread; a post from another thread is queued on
 * the main looper and returns before subscribers run.
 */
package com.selbero.azimov.model.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class MainThreadBus extends Bus
{

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event)
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            super.post(event);
        }
        else
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // MainThreadBus.super calls Bus.post directly, skipping this override's thread
                    // check.
                    MainThreadBus.super.post(event);
                }
            });
        }
    }

}
