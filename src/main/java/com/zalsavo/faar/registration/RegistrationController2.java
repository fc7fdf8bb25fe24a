/*
 * Builds the registration jobs from a ServiceContainer and Dependencies, and ties battery
 * monitoring and the job runner to the Lifecycle. The constructor creates the PlaceBubbleJob that
 * RegistrationListener later schedules. start() only starts the battery monitor, and stop() stops
 * the job runner before the battery monitor.
 */
package com.zalsavo.faar.registration;

import com.ralrelix.android.battery.BatteryMonitor;
import com.ralrelix.android.jobs.JobRunner;
import com.ralrelix.android.util.JobLogger;
import com.ralrelix.android.util.JobTimer;
import com.ralrelix.internal.Dependencies;
import com.ralrelix.internal.Lifecycle;
import com.zalsavo.faar.registration.placebubble.PlaceBubbleJob;
import com.zalsavo.faar.registration.userapps.GetUserApplicationsJob;
import com.zalsavo.faar.service.ServiceContainer;

public final class RegistrationController2
  implements Lifecycle
{
  private final BatteryMonitor batteryMonitor;
  private final JobRunner jobRunner;
  /**
   * Read directly by RegistrationListener when it schedules jobs. It is assigned only in the
   * constructor.
   */
  public PlaceBubbleJob placeBubbleJob;
  private final JobLogger jobLogger;
  private final JobTimer jobTimer;


  public RegistrationController2(ServiceContainer container, Dependencies config)
  {
    batteryMonitor = config.batteryMonitor;
    jobRunner = config.jobRunner;
    jobLogger = config.jobLogger;
    jobTimer = config.jobTimer;
    // Both jobs built here share the logger and timer from config. Only the place job gets its
    // data from the container, through placeSource.
    placeBubbleJob = new PlaceBubbleJob(jobLogger, jobTimer, container.placeSource);
    // The user applications job is created but not kept.
    new GetUserApplicationsJob(jobLogger, jobTimer, config.userApplicationsSource);
  }

  @Override
  public final void start()
  {
    batteryMonitor.start();
  }

  @Override
  public final void stop()
  {
    jobRunner.stop();
    batteryMonitor.stop();
  }
}
