/*
 * Repeating job that fetches the organization places through PlaceSource and blocks until the
 * asynchronous fetch reports back. execute() hands a SyncCallback to fetchPlaces and then waits on
 * it, so each run lasts as long as the fetch. The fetched list is not used here.
 */
package com.zalsavo.faar.registration.placebubble;

import com.ralrelix.android.jobs.BaseJob;
import com.ralrelix.android.util.JobLogger;
import com.ralrelix.android.util.JobTimer;
import com.ralrelix.internal.callback.SyncCallback;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.cache.PlaceSource;

import java.util.List;

public final class PlaceBubbleJob
  extends BaseJob
{
  private final PlaceSource placeSource;

  public PlaceBubbleJob(JobLogger jobLogger, JobTimer jobTimer, PlaceSource placeSource)
  {
    super(jobLogger, jobTimer, null);
    this.placeSource = placeSource;
  }

  @Override
  public final void execute()
      throws Exception
  {
    SyncCallback<List<OrganizationPlace>> parameters = new SyncCallback<>();
    placeSource.fetchPlaces(parameters);
    // Blocking keeps execute from returning before the fetch finishes. Since execute declares
    // throws Exception, whatever waitForResult throws propagates out of it.
    parameters.waitForResult();
  }

  @Override
  public final String getName()
  {
    return "PlaceBubbleJob";
  }

  @Override
  public final boolean isRepeating()
  {
    return true;
  }
}
