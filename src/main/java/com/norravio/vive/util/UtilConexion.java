/*
 * Answers whether the device currently has a connected active network, through the system
 * connectivity service.
 */
package com.norravio.vive.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilConexion {

    /**
     * True when the active network is connected.
     */
    public static boolean checkConexion(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
