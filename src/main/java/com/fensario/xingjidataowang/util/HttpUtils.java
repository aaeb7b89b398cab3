/*
 * Sends one form-encoded POST and returns the response body as text, or a string starting with
 * "error: " when the status is not 200 or any step throws. The form is encoded to bytes before the
 * connection opens, so its exact length is known.
 */
package com.fensario.xingjidataowang.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    private static final String TAG = "---HttpUtils";

    /**
     * POSTs params form-encoded in encoding and returns the response body. Never returns null: a
     * failure returns a text that is not JSON, so the caller's JSON parsing falls through.
     */
    public static String submitPostData(String strUrlPath, Map<String, String> params, String encode) {
        HttpURLConnection connection = null;
        try {
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (data.length() > 0) {
                    data.append('&');
                }
                // Pairs follow the map's iteration order and both sides are URL-encoded, so {a=1,
                // b="x y"} in UTF-8 gives a=1&b=x+y; a null key or value throws into the catch.
                data.append(URLEncoder.encode(entry.getKey(), encode)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), encode));
            }
            byte[] body = data.toString().getBytes(encode);

            connection = (HttpURLConnection) new URL(strUrlPath).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
            // Fixed-length mode sends body.length as Content-Length and streams without buffering,
            // so the bytes written must match it exactly.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int code = connection.getResponseCode();
            // Any other status, 201 or 204 included, returns "error: http <code>" without reading
            // a body.
            if (code != HttpURLConnection.HTTP_OK) {
                return "error: http " + code;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int len;
            while ((len = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, len);
            }
            in.close();
            // The whole buffer is decoded at once, so a multi-byte character split across two
            // 1024-byte reads stays intact.
            return buffer.toString(encode);
        } catch (Exception e) {
            Log.e(TAG, "submitPostData: " + e);
            return "error: " + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
