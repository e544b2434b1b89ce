package com.torralio.ditto.customtab;

import android.support.customtabs.CustomTabsClient;

/**
 * Callback interface for a connection.
 */
public interface ServiceConnectionCallback {
    /**
     * Called when the service is connected.
     * @param client a CustomTabsClient
     */
    void onServiceConnected(CustomTabsClient client);

    /**
     * Called when the service is disconnected.
     */
    void onServiceDisconnected();
}
