package com.alreza.net.networkmanager;

public interface QueuesCompleteListener {
    /**
     * Called when the NetworkManager finds no request left to start.
     */
    void onProcessQueuesComplete();
}
