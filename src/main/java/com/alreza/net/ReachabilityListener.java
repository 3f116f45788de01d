/*
 * Gets Reachability's recomputed status after each connectivity broadcast, whichever network
 * changed.
 */
package com.alreza.net;

public interface ReachabilityListener {
    void wifiChanged(Reachability.NetworkStatus netStatus);
}
