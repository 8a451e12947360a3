/*
 * Sends one blocking JSON POST per call and returns the reply as a UTF-8 string. A network error,
 * a timeout or a non-200 status all turn into "". On Android it must run off the main thread. A
 * process-wide CookieManager, installed once by the static block, lets successive requests share a
 * server session.
 */
package com.fenmera.hrv.ecgapp.Othors;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON POST to the server. Cookies are kept in a CookieManager so the server session lasts.
 */
public class HttpUtils {

    static {
        // A manager is installed only if none exists, so a handler set elsewhere is kept.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    /**
     * Posts jsonBody to url and returns the reply body, or "" on any failure.
     */
    public static String doJsonPost(String url, String jsonBody) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] body = jsonBody.getBytes("UTF-8");
            // Fixed-length mode sends a Content-Length header and streams the body without
            // buffering it first.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();
            // Any status other than 200, including other 2xx codes, returns "" just as an
            // exception does.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
