package com.pritelor.beacon;

/**
 * Controls the registered beacon delegates and the Bluetooth state they rely on.
 */
public interface BeaconDelegateManager {

    /**
     * `Start` all added delegates
     *
     */
    void start();

    void addDelegate(BeaconDelegate delegate);

    /**
     * Tell the delegate managers to enable or disable Bluetooth.
     */
    void setBluetoothEnabled(boolean enabled, BluetoothEnableListener listener);

    /**
     * `Stop` all delegates
     */
    void stop();

    boolean isScanning();

    boolean isBluetoothEnabled();

    boolean isBluetoothSupported();

    /**
     * Reports the result of an asynchronous Bluetooth enable request.
     */
    interface BluetoothEnableListener {
        /**
         * Called when the Bluetooth stack has been enabled.
         *
         * @param success `true` when the Bluetooth could be enabled, `false` otherwise.
         */
        void onBluetoothEnabled(boolean success);
    }
}
