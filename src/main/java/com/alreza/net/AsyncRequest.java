/*
 * Performs one HTTP request on its own thread and reports the outcome through
 * requestListener.requestComplete. run adds the network type, attempt counters and fresh
 * timestamps to requestParams. It sends string values as a query string for GET, or as
 * multipart/form-data with an optional gzip file part for POST. It then records the response code,
 * message, next attempt number, server time and body, which callers read once the listener fires.
 * cancelRequest may be called from another thread and causes the body to be dropped.
 */
package com.alreza.net;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.alreza.log.Logger;
import com.alreza.net.networkmanager.NetworkManager;
import com.alreza.net.networkmanager.RequestCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class AsyncRequest extends Thread {
    private static final String EOL = "\r\n";
    private static final String IS_HEADER_KEY = "alreza";
    public static final String IS_HEADER_MISSING_MSG = "Unable to positively identify Alreza server";
    public static final String MAX_UPLOAD_ATTEMPTS_KEY = "max_upload_attempts";
    public static final String ORIGIN_KEY = "is_upload_origin";
    private static final String SERVER_TIME_HEADER_KEY = "Server-Time";
    private static final String TAG = "AsyncRequest";
    public static final String TOKEN_DEVICE_ID_KEY = "deviceId";
    public static final String TOKEN_LOCALE_KEY = "locale";
    public static final String TOKEN_MD5_KEY = "md5";
    public static final String TOKEN_TIMESTAMP_KEY = "dateTime";
    public static final String UPLOAD_ATTEMPT_KEY = "upload_attempt";
    public static final String UPLOAD_FRAMEWORK_HASH_KEY = "is_framework_hash";
    public static final String UPLOAD_HASH_KEY = "is_upload_hash";
    public static final String UPLOAD_HASH_SOURCE_KEY = "is_upload_hash_source";
    public static final String UPLOAD_SEQUENCE_NUMBER_KEY = "is_upload_seq";
    public static final String UPLOAD_TIMECHANGE_KEY = "is_upload_tch";
    public static final String UPLOAD_TIMESTAMP_KEY = "is_upload_ts";
    public static final String UPLOAD_UID_KEY = "is_enduser_id";
    /**
     * Connect and read timeouts, in milliseconds (30 s).
     */
    private static final int HTTP_TIMEOUT = 30000;
    private final SimpleDateFormat uploadDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
    /**
     * 1 MiB: the upper bound for each file chunk written, and the size of the response read
     * buffer.
     */
    private static final int MAX_BUFFER_SIZE = 1048576;
    /**
     * Sent as upload_attempt and max_upload_attempts; both start at 1.
     */
    public int uploadAttempt = 1;
    public int maxUploadAttempts = 1;
    public byte[] responseData;
    public HashMap<String, Object> requestParams;
    /**
     * Volatile because cancelRequest runs on a different thread from run, which polls this flag.
     */
    private volatile boolean requestCancelled;
    public RequestCompleteListener requestCompleteListener;
    public AsyncRequestListener requestListener;
    public ArrayList<AsyncRequest> requestQueue;
    public String requestType;
    public String requestUrl;
    /**
     * Starts as uploadAttempt and is replaced by the server's NextUploadAttempt header when that
     * header parses as an int.
     */
    public int responseAttempt;
    /**
     * Stays -1 when no status could be read or when an IOException ended the request.
     */
    public int responseCode;
    public String responseMessage;
    private String mServerTime = null;
    public UploadFile uploadFile;
    /**
     * When true, a 200 response that lacks the "alreza" header is turned into 503.
     */
    private boolean mAlrezaRequest = true;

    public AsyncRequest(String requestUrl, String requestType, HashMap<String, Object> requestParams, UploadFile uploadFile, RequestCompleteListener requestCompleteListener, AsyncRequestListener requestListener, ArrayList<AsyncRequest> requestQueue) {
        init(requestUrl, requestType, requestParams, uploadFile, requestCompleteListener, requestListener, requestQueue, false);
    }

    /**
     * Same as the first constructor but also sets maxUploadAttempts; for example, 3 makes the
     * request send max_upload_attempts=3.
     */
    public AsyncRequest(String requestUrl, String requestType, HashMap<String, Object> requestParams, UploadFile uploadFile, RequestCompleteListener requestCompleteListener, AsyncRequestListener requestListener, ArrayList<AsyncRequest> requestQueue, int maxAttempts) {
        init(requestUrl, requestType, requestParams, uploadFile, requestCompleteListener, requestListener, requestQueue, false);
        this.maxUploadAttempts = maxAttempts;
    }

    private void init(String requestUrl, String requestType, HashMap<String, Object> requestParams, UploadFile uploadFile, RequestCompleteListener requestCompleteListener, AsyncRequestListener requestListener, ArrayList<AsyncRequest> requestQueue, boolean isAlreza) {
        this.requestQueue = requestQueue;
        this.requestUrl = requestUrl;
        this.requestType = requestType;
        this.requestParams = requestParams;
        this.uploadFile = uploadFile;
        this.requestCompleteListener = requestCompleteListener;
        this.requestListener = requestListener;
        this.requestCancelled = false;
        this.uploadAttempt = 1;
        // Each request has its own formatter, used only on its thread; timestamps go out in UTC
        // as yyyy-MM-dd HH:mm:ss.
        uploadDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The thread is named after the URL as given, before any GET query is appended.
        setName(requestUrl);
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        String connString = "0";
        if (this.uploadFile != null) {
            Logger.debug(TAG, "Starting upload for file " + this.uploadFile.file.getName());
        }
        // is_nettype stays "0" without a context or without the network-state permission. The
        // mobile, MMS and DUN network types all report "2".
        if (NetworkManager.applicationContext != null && NetworkManager.applicationContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            // Network types other than the mobile variants and Wi-Fi, such as Ethernet, send "0".
            switch (NetworkManager.getCurrentNetworkType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    connString = "2";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    connString = "1";
                    break;
                default:
                    connString = "0";
                    break;
            }
        }
        // requestParams must be non-null and writable, since run adds these entries; they are
        // overwritten on every run.
        this.requestParams.put("is_nettype", connString);
        this.requestParams.put(UPLOAD_ATTEMPT_KEY, Integer.toString(this.uploadAttempt));
        this.requestParams.put(MAX_UPLOAD_ATTEMPTS_KEY, Integer.toString(this.maxUploadAttempts));
        // Timestamps are refreshed only when the caller already put the key, so each one is
        // opt-in. The value sent is the time of this run, not the time of construction.
        if (this.requestParams.containsKey(UPLOAD_TIMESTAMP_KEY)) {
            this.requestParams.put(UPLOAD_TIMESTAMP_KEY, uploadDateFormat.format(new Date()));
        }
        if (this.requestParams.containsKey(TOKEN_TIMESTAMP_KEY)) {
            this.requestParams.put(TOKEN_TIMESTAMP_KEY, uploadDateFormat.format(new Date()));
        }
        // The time-change entry is dropped when there is no file or the file reports no offset;
        // otherwise it is replaced by that offset.
        if (this.requestParams.containsKey(UPLOAD_TIMECHANGE_KEY)) {
            String encodedParams = null;
            if (this.uploadFile != null) {
                encodedParams = this.uploadFile.getTimeChangeFileOffset();
            }
            if (encodedParams == null) {
                this.requestParams.remove(UPLOAD_TIMECHANGE_KEY);
            } else {
                this.requestParams.put(UPLOAD_TIMECHANGE_KEY, encodedParams);
            }
        }
        // Fixed multipart separator, used both in the Content-Type header and between every part.
        String boundary = "*.*.*.*.*";
        try {
            // Only String values become query parameters, each URL-encoded with Uri.encode and
            // added in HashMap iteration order. For example, {a="x y"} on /p gives /p?a=x%20y.
            if ("GET".equals(this.requestType)) {
                boolean isFirst = true;
                StringBuilder builder = new StringBuilder(this.requestUrl);
                for (String key : this.requestParams.keySet()) {
                    Object parameter = this.requestParams.get(key);
                    if (parameter instanceof String) {
                        builder.append((isFirst ? "?" : "&") + key + "=" + Uri.encode((String) parameter));
                        isFirst = false;
                    }
                }
                // The URL with its query is kept in requestUrl, so later log lines show the full
                // URL.
                this.requestUrl = builder.toString();
            }
            conn = HttpURLConnectionFactory.createHttpURLconnection(this.requestUrl);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(this.requestType);
            conn.setRequestProperty("Connection", "Close");
            conn.setConnectTimeout(HTTP_TIMEOUT);
            conn.setReadTimeout(HTTP_TIMEOUT);
            if ("POST".equals(this.requestType)) {
                conn.setDoOutput(true);
                // Passing 0 lets HttpURLConnection choose the chunk size, so the body is streamed
                // rather than buffered to compute a length.
                conn.setChunkedStreamingMode(0);
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                DataOutputStream request = new DataOutputStream(conn.getOutputStream());
                for (String key : this.requestParams.keySet()) {
                    Object parameter = this.requestParams.get(key);
                    // Exact class check: only String values become form fields. Every value must
                    // be non-null here, or getClass() throws.
                    if (parameter.getClass() == String.class) {
                        request.writeBytes("--" + boundary + EOL);
                        request.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + EOL + EOL);
                        request.writeBytes(((String) parameter) + EOL);
                    }
                }
                if (this.uploadFile != null) {
                    try (FileInputStream fileInputStream = new FileInputStream(this.uploadFile.file)) {
                        request.writeBytes("--" + boundary + EOL);
                        // The file part is named by uploadPostParameter and carries the file's own
                        // name.
                        request.writeBytes("Content-Disposition: form-data; name=\"" + this.uploadFile.uploadPostParameter + "\";filename=\"" + this.uploadFile.file.getName() + "\"" + EOL);
                        request.writeBytes("Content-Type: application/x-gzip" + EOL + EOL);
                        // Each chunk is sized by available() and capped at 1 MiB. The loop ends
                        // when read returns 0 or -1.
                        int bytesAvailable = fileInputStream.available();
                        int bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                        byte[] buffer = new byte[bufferSize];
                        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                        while (bytesRead > 0) {
                            Logger.debug(TAG, "Adding " + bytesRead + " bytes of file " + this.uploadFile.file.getName());
                            request.write(buffer, 0, bytesRead);
                            bytesAvailable = fileInputStream.available();
                            bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                        }
                        request.writeBytes(EOL);
                    } catch (Exception e) {
                        // A file error fails the request, which is not sent without its file or
                        // with part of it.
                        e.printStackTrace();
                        throw new IOException(e);
                    }
                }
                // The closing boundary ends the multipart body, and closing the stream sends the
                // last chunk.
                request.writeBytes("--" + boundary + "--" + EOL + EOL);
                request.flush();
                request.close();
            }
            // -1 stands until getResponseCode succeeds; responseAttempt defaults to the attempt
            // just made.
            this.responseCode = -1;
            this.responseAttempt = this.uploadAttempt;
            try {
                this.responseCode = conn.getResponseCode();
                this.responseMessage = conn.getResponseMessage();
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                this.responseMessage = ste.getMessage();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // A missing header makes parseInt(null) throw; that exception is caught and only
                // logged. For example, a header of 3 sets responseAttempt to 3.
                this.responseAttempt = Integer.parseInt(conn.getHeaderField("NextUploadAttempt"));
            } catch (Exception ex) {
                Logger.debug(TAG, "Server did not reply with valid NextUploadAttempt header (" + ex.getMessage() + ")");
            }
            Logger.debug(TAG, "Server response for " + this.requestUrl + " is " + this.responseCode + " " + this.responseMessage + " (nextAttempt = " + this.responseAttempt + ")");
            // The identity header and server time are checked only for a 200 on a request that was
            // not cancelled.
            if (this.responseCode == HttpURLConnection.HTTP_OK && !this.requestCancelled) {
                // A 200 without the "alreza" header becomes 503 unless
                // setAlrezaRequest(false) was called. Server-Time is still taken in that
                // case.
                if (conn.getHeaderField(IS_HEADER_KEY) == null && this.mAlrezaRequest) {
                    Logger.debug(TAG, "Not connected to a valid server? Aborting...");
                    this.responseCode = HttpURLConnection.HTTP_UNAVAILABLE;
                    this.responseMessage = IS_HEADER_MISSING_MSG;
                }
                String serverTime = conn.getHeaderField(SERVER_TIME_HEADER_KEY);
                if (serverTime != null) {
                    this.mServerTime = serverTime;
                }
            }
            InputStream inputStream;
            try {
                // HttpURLConnection throws here for error status codes, so the error stream is
                // read instead; if that is null, the body is skipped.
                inputStream = conn.getInputStream();
            } catch (IOException e) {
                inputStream = conn.getErrorStream();
            }
            if (inputStream != null) {
                // Only a length of exactly 0 skips reading; -1, meaning an unknown length, still
                // reads to the end of the stream.
                if (conn.getContentLength() != 0) {
                    byte[] byteData = new byte[MAX_BUFFER_SIZE];
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    int bytesRead;
                    do {
                        bytesRead = inputStream.read(byteData, 0, byteData.length);
                        if (bytesRead > 0) {
                            dataOutputStream.write(byteData, 0, bytesRead);
                            // Once the request is cancelled or the code is not 200, reading stops
                            // after the current chunk, since the body is discarded below anyway.
                            if (this.requestCancelled || this.responseCode != HttpURLConnection.HTTP_OK) {
                                break;
                            }
                        }
                    } while (bytesRead >= 0);
                    dataOutputStream.flush();
                    this.responseData = outputStream.toByteArray();
                    outputStream.close();
                }
                inputStream.close();
            }
            // responseData is kept only for a 200 on a request that was not cancelled; for
            // example, a 503 from the header check leaves it null.
            if (this.requestCancelled || this.responseCode != HttpURLConnection.HTTP_OK) {
                this.responseData = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            this.responseCode = -1;
            this.responseMessage = e.getMessage();
            this.responseData = null;
        }
        if (conn != null) {
            conn.disconnect();
        }
        // Reached on success and on every IOException path, after the connection is released.
        this.requestListener.requestComplete(this);
    }

    /**
     * Only sets the flag. run checks it after reading the status and while reading the body, so it
     * does not stop a connect or upload already under way.
     */
    public void cancelRequest() {
        this.requestCancelled = true;
    }

    public boolean hasBeenCancelled() {
        return this.requestCancelled;
    }

    /**
     * Null until a 200 with a Server-Time header arrives; it is kept even when the identity check
     * then turns the response into 503.
     */
    public String serverTime() {
        return this.mServerTime;
    }

    /**
     * Pass false for servers that do not send the "alreza" header.
     */
    public AsyncRequest setAlrezaRequest(boolean alrezaRequest) {
        this.mAlrezaRequest = alrezaRequest;
        return this;
    }
}
