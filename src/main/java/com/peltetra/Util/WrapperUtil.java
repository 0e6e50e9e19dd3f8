/*
 * Sends form-encoded POSTs on a new background thread and hands each outcome back on the main
 * thread through SdkHttpListener. toHashtable flattens a JSON object into the string table the
 * request methods take. The methods share no state, so separate calls run on their own threads and
 * may overlap.
 */
package com.peltetra.Util;

import android.content.Context;

import com.peltetra.framework.PluginWrapper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public class WrapperUtil {

    /**
     * Reports info to the address under its "server_url" key.
     */
    public static void reportToGame(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        // A missing server_url gives a null url, so building the URL throws inside post's try
        // block; the failure is logged and the listener hears onError.
        post(info.get("server_url"), info, listener);
    }

    /**
     * POSTs fields (all but "server_url") form-encoded to url on a background thread. The listener
     * hears on the main thread: onResponse(body) for HTTP 200, onError() otherwise.
     */
    public static void post(final String url, final Map<String, String> fields, final SdkHttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // body stays null unless a 200 reply was read, and that null later selects
                // onError, so exceptions and non-200 statuses both end in onError.
                String body = null;
                HttpURLConnection conn = null;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> e : fields.entrySet()) {
                        if (!"server_url".equals(e.getKey())) {
                            // The first pair gets no leading '&'. For example, {a=1, b=x y}
                            // becomes a=1&b=x+y, in the Hashtable's iteration order. Encoding each
                            // key and value keeps a '&' or '=' inside them from splitting the
                            // form.
                            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                        }
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read each wait at most 15 seconds; a timeout throws and ends in
                    // the catch.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                    // Any other status leaves body null without reading the response stream.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The \A delimiter matches only at the start of input, so next() returns
                        // the whole stream as one token. An empty body has no token, and the ""
                        // fallback lets an empty 200 reply still count as success.
                        Scanner s = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                        body = s.hasNext() ? s.next() : "";
                        s.close();
                    }
                } catch (Exception e) {
                    PTLog.tag("WrapperUtil").e("post " + url + " failed", e);
                } finally {
                    if (conn != null) {
                        // Runs after success or failure alike, after the body has been read.
                        conn.disconnect();
                    }
                }
                final String result = body;
                // The listener runs on the main thread, not on this worker, so it may touch UI and
                // plug-in state.
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onError();
                        } else {
                            listener.onResponse(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The object's top-level entries, each value as its string form.
     */
    public static Hashtable<String, String> toHashtable(JSONObject json) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString gives each value's string form, so nested objects and arrays become their
            // JSON text.
            table.put(key, json.optString(key));
        }
        return table;
    }
}
