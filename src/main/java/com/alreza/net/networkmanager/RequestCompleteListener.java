/*
 * Gets each finished request's URL, params, file and server response; PluginFileManager decides
 * from these whether to delete the file.
 */
package com.alreza.net.networkmanager;

import com.alreza.net.UploadFile;

import java.util.HashMap;

public interface RequestCompleteListener {
    void requestComplete(String url, HashMap<String, Object> params, UploadFile uploadFile, int responseCode, String responseMessage, byte[] responseData);
}
