/*
 * Runs one HTTP GET through AsyncTask: doInBackground does the network work off the main thread
 * and returns a string, and onPostExecute hands that string to the listener. The whole body is
 * read into memory and decoded as UTF-8, and any non-200 status or IOException becomes "", so the
 * listener cannot tell an error from an empty body.
 */
package com.lorlatia.methods;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET request off the main thread. execute(url, token): a non-empty token is sent in the
 * "token" header. The listener gets the body on the main thread, or "" when the request failed.
 */
public class HttpGetRequest extends AsyncTask<String, Void, String> {

    public interface TaskListener {
        void onFinished(String result);
    }

    private final TaskListener taskListener;

    public HttpGetRequest(Context context, TaskListener listener) {
        this.taskListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("GET");
            // With 15-second connect and read limits, a stalled server ends in a
            // SocketTimeoutException, which is an IOException, so the listener gets "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (params.length > 1 && !params[1].isEmpty())
                connection.setRequestProperty("token", params[1]);
            // Only 200 counts as success: a 201 or 204 returns "" as well, without reading the
            // body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                // The body is decoded as UTF-8 whatever charset the server declares.
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            return "";
        } finally {
            // The finally block disconnects on every path, including both early returns of "".
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // With no listener the result is dropped.
        if (taskListener != null)
            taskListener.onFinished(result);
    }
}
