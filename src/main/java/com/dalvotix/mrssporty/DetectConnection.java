/*
 * Reports true only when the connectivity service has an active network that is both available and
 * connected; having no active network counts as offline.
 */
package com.dalvotix.mrssporty;

import android.content.Context;
import android.net.ConnectivityManager;

public class DetectConnection {
    public static boolean checkInternetConnection(Context ctx) {

        ConnectivityManager con_manager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
//checking for internet connection
        return con_manager.getActiveNetworkInfo() != null
                && con_manager.getActiveNetworkInfo().isAvailable()
                && con_manager.getActiveNetworkInfo().isConnected();
    }
}
