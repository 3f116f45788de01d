/*
 * Told of an upload that failed, with the server's response code and message.
 */
package com.alreza.net.networkmanager;

public interface UploadFailedListener {
    void onUploadFailed(String url, int responseCode, String responseMessage);
}
