/*
 * Waits for the stored registration properties to report a registered state, then schedules the
 * controller's PlaceBubbleJob. The constructor subscribes to the "Registration_Properties" key, so
 * onPropertyChanged runs on later changes. The started flag stops repeated notifications, or
 * direct calls to triggerRegistrationJobs, from scheduling the job again.
 */
package com.zalsavo.faar.registration;

import com.ralrelix.android.jobs.Job;
import com.ralrelix.android.jobs.JobScheduler;
import com.ralrelix.internal.callback.Callback;
import com.ralrelix.internal.persistance.PropertyListener;
import com.ralrelix.internal.persistance.PropertyStore;
import com.ralrelix.logging.InternalLoggerFactory;

public final class RegistrationListener
  implements PropertyListener
{
  private JobScheduler jobs;
  public PropertyStore properties;
  /**
   * Set before scheduling and never reset, so each listener schedules at most once.
   */
  private boolean started;
  private RegistrationController2 controller;

  static
  {
    InternalLoggerFactory.getLogger(Callback.class.getName());
  }

  public RegistrationListener(RegistrationController2 controller, JobScheduler jobs, PropertyStore properties)
  {
    this.controller = controller;
    this.jobs = jobs;
    this.properties = properties;
    properties.addListener(this, "Registration_Properties");
  }

  @Override
  public final void onPropertyChanged(String key, Object obj)
  {
    // A change that arrives while the store is not registered does nothing and is not remembered.
    // Only a later notification can trigger the jobs.
    if ("Registration_Properties".equals(key) && properties.isRegistered())
    {
      triggerRegistrationJobs();
    }
  }

  public final void triggerRegistrationJobs()
  {
    if (!started)
    {
      started = true;
      jobs.schedule(new Job[] {controller.placeBubbleJob});
    }
  }
}
