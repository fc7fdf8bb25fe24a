/*
 * Job wrapper around UserApplicationsSource. The constructor hands the logger and timer to BaseJob
 * and keeps the source, execute() calls getUserApplications without using its return value, and
 * getName supplies the job's label.
 */
package com.zalsavo.faar.registration.userapps;

import com.ralrelix.android.jobs.BaseJob;
import com.ralrelix.android.util.JobLogger;
import com.ralrelix.android.util.JobTimer;
import com.ralrelix.internal.applications.UserApplicationsSource;
import com.ralrelix.logging.InternalLoggerFactory;

public class GetUserApplicationsJob extends BaseJob
{
  private final UserApplicationsSource userApplicationsSource;

  static
  {
    InternalLoggerFactory.getLogger(GetUserApplicationsJob.class.getName());
  }

  public GetUserApplicationsJob(JobLogger jobLogger, JobTimer jobTimer, UserApplicationsSource userApplicationsSource)
  {
    // The third BaseJob argument is null, as in PlaceBubbleJob.
    super(jobLogger, jobTimer, null);
    this.userApplicationsSource = userApplicationsSource;
  }

  @Override
  public final void execute()
  {
    userApplicationsSource.getUserApplications();
    throw new NullPointerException();
  }

  @Override
  public final String getName()
  {
    return "GetUserApplicationsJob";
  }
}
