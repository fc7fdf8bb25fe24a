/*
 * Relays screen changes to registered ActivityListeners, passing each of them the activity held in
 * currentActivity. The constructor registers with the ScreenSensor. On each screen event,
 * onScreenChanged walks the listeners inherited from ActivityListenerBase, and a failing listener
 * is logged while the rest still run.
 */
package com.zalsavo.faar.service.activity;

import android.app.Activity;

import com.ralrelix.logging.InternalLoggerFactory;
import com.ralrelix.logging.Logger;
import com.ralrelix.logging.LoggerFactory;
import com.zalsavo.faar.service.location.sensors.ScreenSensor;
import com.zalsavo.faar.service.util.ActivityListenerBase;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public class ActivityNotifier extends ActivityListenerBase<ActivityListener> 
   implements ScreenSensor.ScreenListener
{
   private static final Logger logger;
   private final ScreenSensor screenSensor;
   /**
    * Held weakly so this notifier does not keep an Activity alive. An activity that has been
    * collected reaches listeners as null.
    */
   private WeakReference<Activity> currentActivity;

   static
   {
      InternalLoggerFactory.getLogger(ActivityNotifier.class.getName());
      logger = LoggerFactory.getLogger(ActivityNotifier.class.getName());
   }

   public ActivityNotifier(ScreenSensor sensor)
   {
      screenSensor = sensor;
      screenSensor.listeners.addListener(this);
   }

   @Override
   public final void onScreenChanged()
   {
      WeakReference<Activity> currentActivityRef = this.currentActivity;
      // Resolved once before the loop, so every listener sees the same activity even if the
      // reference is cleared partway through.
      final Activity currentActivity = (currentActivityRef != null) ? currentActivityRef.get() : null;

      Iterator<ActivityListener> iterator = this.iterator();

      while(iterator.hasNext())
      {
         ActivityListener listener = iterator.next();

         // Catching per listener keeps one exception from stopping delivery to the listeners after
         // it.
         try
         {
            listener.onActivityChanged(currentActivity);
         }
         catch(Exception e)
         {
            logger.error("Activity listener failed", e);
         }
      }

   }
}
