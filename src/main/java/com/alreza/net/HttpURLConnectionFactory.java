/*
 * Opens an HttpURLConnection for a URL string; a malformed URL throws MalformedURLException, which
 * is an IOException.
 */
package com.alreza.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpURLConnectionFactory {
    public static HttpURLConnection createHttpURLconnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
