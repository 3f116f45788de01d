package com.alreza.net;

public interface AsyncRequestListener {
    /**
     * Called on the request's own thread once it has its answer or has failed.
     */
    void requestComplete(AsyncRequest request);
}
