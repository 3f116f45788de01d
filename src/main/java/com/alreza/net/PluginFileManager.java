/*
 * uploadFiles queues one upload per prepared path under the plugin's name, with the listener's
 * device id and an empty timestamp, and the NetworkManager later passes each result to
 * requestComplete. The file is deleted on HTTP 200 or when the request params carry
 * deleteAfterMaxUploadAttempts as Boolean.TRUE; any other response leaves it on disk, and the
 * listener is asked for the device id once per file.
 */
package com.alreza.net;

import com.alreza.CheckedFilePreparedEventParams;
import com.alreza.net.networkmanager.NetworkManager;
import com.alreza.net.networkmanager.RequestCompleteListener;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.AbstractMap;
import java.util.HashMap;

/**
 * Uploads the files that a plugin of the decoder has prepared, each through its own queue of the
 * NetworkManager, and deletes each one once it is uploaded or abandoned for good.
 */
public class PluginFileManager implements RequestCompleteListener {
    private static final String UPLOAD_POST_PARAMETER = "file";
    private static final String UPLOAD_PATH_TERMINATOR = "upload";
    private final String mPluginName;
    private final PluginFileManagerListener mListener;

    public PluginFileManager(String pluginName, PluginFileManagerListener listener) {
        mPluginName = pluginName;
        mListener = listener;
    }

    public void uploadFiles(CheckedFilePreparedEventParams params) {
        // Only each entry's path is used; the check bytes beside it go into neither the params nor
        // the upload.
        for (AbstractMap.SimpleEntry<String, byte[]> pathAndCheck : params.mPathsToPreparedFilesAndChecks) {
            HashMap<String, Object> requestParams = new HashMap<String, Object>();
            requestParams.put(AsyncRequest.ORIGIN_KEY, mPluginName);
            requestParams.put(AsyncRequest.UPLOAD_UID_KEY, Integer.toString(mListener.deviceId()));
            requestParams.put(AsyncRequest.UPLOAD_TIMESTAMP_KEY, "");
            UploadFile uploadFile = new UploadFile(new File(pathAndCheck.getKey()), UPLOAD_POST_PARAMETER, UPLOAD_PATH_TERMINATOR);
            NetworkManager.Instance.requestUpload(mPluginName, requestParams, uploadFile, this);
        }
    }

    @Override
    public void requestComplete(String url, HashMap<String, Object> params, UploadFile uploadFile, int responseCode, String responseMessage, byte[] responseData) {
        // NetworkManager marks an abandoned request with deleteAfterMaxUploadAttempts.
        if (responseCode == HttpURLConnection.HTTP_OK || Boolean.TRUE.equals(params.get("deleteAfterMaxUploadAttempts"))) {
            // File.delete returns false rather than throwing when the file is already gone, and
            // that result is ignored here.
            uploadFile.file.delete();
        }
    }
}
