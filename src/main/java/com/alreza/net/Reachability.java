/*
 * Wraps ConnectivityManager: the constructor registers a receiver for connectivity broadcasts that
 * recomputes the status and sends it to every attached listener, and getCurrentReachabilityStatus
 * can also be called at any time. The receiver is registered on the given context and this class
 * never unregisters it.
 */
package com.alreza.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners how the network can be reached, each time connectivity changes.
 */
public class Reachability {
    public enum NetworkStatus {
        NotReachable,
        ReachableViaWiFi,
        ReachableViaWWAN
    }

    private final ConnectivityManager mConnectivityManager;
    /**
     * A copy-on-write list lets listeners attach while a broadcast loop runs, each loop seeing a
     * snapshot; attaching the same listener twice delivers to it twice.
     */
    private final CopyOnWriteArrayList<ReachabilityListener> mListeners = new CopyOnWriteArrayList<>();

    public Reachability(Context context) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkStatus status = getCurrentReachabilityStatus();
                for (ReachabilityListener listener : mListeners) {
                    listener.wifiChanged(status);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void attachListener(ReachabilityListener listener) {
        mListeners.add(listener);
    }

    public NetworkStatus getCurrentReachabilityStatus() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, both count as NotReachable.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return NetworkStatus.NotReachable;
        }
        // Any connected type other than WiFi, such as mobile or Ethernet, counts as WWAN.
        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStatus.ReachableViaWiFi : NetworkStatus.ReachableViaWWAN;
    }
}
