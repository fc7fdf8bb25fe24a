package com.selbero.azimov.interfaces;

import com.selbero.azimov.util.alert.IActionableAlertBuilder;

/**
 * The DB download controller
 */
public interface DBDownloadController extends DatabaseProgressObserver, LifeCycleObserver {

    /**
     * Also receives progress and lifecycle callbacks through the two interfaces it extends.
     */
    void showMessage(String message);

    void dismiss();

    void onFailed(IActionableAlertBuilder.Reason result);
}
