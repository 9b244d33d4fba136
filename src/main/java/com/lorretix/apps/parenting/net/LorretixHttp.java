package com.lorretix.apps.parenting.net;

import android.content.Context;

import com.lorretix.apps.parenting.exception.ServerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Form-encoded UTF-8 POSTs to the API server. The connection comes from URL.openConnection, so
 * the JVM's proxy settings (http.proxyHost/http.proxyPort) apply.
 */
public class LorretixHttp {

    /**
     * The application context, set once at startup (LorretixApplication.onCreate); no request
     * needs it yet.
     */
    private static Context mContext;

    /**
     * Latitude and longitude of the last fix, or null before the first one. Set from the
     * location listener, read by the threads that post.
     */
    private static volatile double[] mLocation;

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Once set, every request carries the fix as the form params "latitude" and "longitude".
     */
    public static void setLocation(double latitude, double longitude) {
        // A new array is built rather than two fields written, so a reader never pairs the
        // latitude of one fix with the longitude of another. The volatile write publishes it to
        // the posting threads.
        mLocation = new double[] { latitude, longitude };
    }

    /**
     * Posts the params and returns the reply body.
     * 
     * @throws ConnectException when the server can't be reached
     * @throws ServerException when the reply is not 200
     * @throws IOException on any other failure
     */
    public static String post(String url, List<NameValuePair> params) throws IOException {
        // With null params the body holds only the location pair, or is empty before the first
        // fix.
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                appendParam(form, pair.getName(), pair.getValue());
            }
        }
        // Read once into a local so both params come from the same fix even if setLocation runs
        // meanwhile.
        double[] location = mLocation;
        if (location != null) {
            appendParam(form, "latitude", String.valueOf(location[0]));
            appendParam(form, "longitude", String.valueOf(location[1]));
        }
        // Encoded as UTF-8 to match the charset declared in the Content-Type.
        byte[] body = form.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 20 seconds for the connect and, separately, 20 seconds for each read.
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Only a failure of connect() becomes ConnectException. Failures while writing or
            // reading stay plain IOException.
            try {
                conn.connect();
            } catch (IOException e) {
                ConnectException ce = new ConnectException("Can't connect to " + url + ": " + e);
                ce.initCause(e);
                throw ce;
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            int code = conn.getResponseCode();
            // Any other status, including other 2xx codes, throws before the body is read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new ServerException("Server replied " + code + " to " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the reply declares.
            return new String(reply.toByteArray(), "UTF-8");
        } finally {
            // Runs on every path, success or throw.
            conn.disconnect();
        }
    }

    /**
     * Puts '&' before every pair but the first. A null value gives "name=" with an empty value.
     * Example: ("a b", "x&y") appends "a+b=x%26y".
     */
    private static void appendParam(StringBuilder form, String name, String value) throws IOException {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(name, "UTF-8")).append('=');
        if (value != null) {
            form.append(URLEncoder.encode(value, "UTF-8"));
        }
    }
}
