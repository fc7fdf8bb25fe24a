/*
 * Adds starting a download, switching to the downloaded database and failure reporting to progress
 * and lifecycle callbacks.
 */
package com.selbero.azimov.interfaces;

import com.selbero.azimov.util.alert.IActionableAlertBuilder;

/**
 * The DB download controller
 */
public interface DBDownloadController extends DatabaseProgressObserver, LifeCycleObserver {

    void startDownload(String url);

    void switchToDownloadedDb();

    void onFailed(IActionableAlertBuilder.Reason result);
}
