/*
 * Handles connectivity broadcasts by checking the mobile and Wi-Fi networks. When either one is
 * connected or connecting, it posts a LoadAPIEvent on the default EventBus for subscribers to act
 * on.
 */
package com.telrinia.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telrinia.android.event.LoadAPIEvent;

import de.greenrobot.event.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.
                    getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            NetworkInfo wifiInfo = connectivityManager.
                    getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            boolean isDataNetwork, isWifi;

            // Losing a network posts nothing. A device without one of these radios returns null
            // info for it, which counts as not connected.
            isDataNetwork = networkInfo != null && networkInfo.isConnectedOrConnecting();

            isWifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

            if (isDataNetwork || isWifi) {
                EventBus.getDefault().post(new LoadAPIEvent());
            }
        }
    }
}
