/*
 * Runs each request on a shared pool and passes the outcome to the caller's callback. request
 * opens a connection with the caller's headers and timeouts and, when a body is given, sends it as
 * a POST. It then reads the response, unzips it when the server marks it gzip, and decodes it as
 * UTF-8. The callback hears either a status or -1 through onFail, or the decoded text through
 * onSuccess.
 */
package com.tornerel.ads.core.internal.config.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Plain HTTP on a background pool; the callback runs on that pool's thread. A status other than
 * 2xx fails with the status, a connection error with -1.
 */
public class HttpRequest {
    /**
     * A cached pool makes threads as needed and reuses idle ones, so concurrent requests do not
     * wait behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface HttpCallback {
        void onSuccess(String result);

        void onFail(int code);
    }

    /**
     * Passes no body, so this form always sends a GET.
     */
    public static void request(String url, Map<String, String> headers, int timeoutSeconds,
                               HttpCallback callback) {
        request(url, headers, null, timeoutSeconds, callback);
    }

    /**
     * POSTs the body as JSON when there is one, otherwise GETs.
     */
    public static void request(final String url, final Map<String, String> headers, final String body,
                               final int timeoutSeconds, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // The timeout is given in seconds and both limits take milliseconds, e.g. 10
                    // becomes 10000 ms for connect and 10000 ms for read; 0 makes
                    // HttpURLConnection wait indefinitely.
                    connection.setConnectTimeout(timeoutSeconds * 1000);
                    connection.setReadTimeout(timeoutSeconds * 1000);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            // Caller headers are set first; on a POST the Content-Type set below
                            // overwrites any caller value for that header.
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // The body has to be written before getResponseCode, because that call sends
                    // the request.
                    if (body != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    code = connection.getResponseCode();
                    // Integer division groups statuses by hundreds: 204 / 100 is 2 and continues,
                    // while 304 / 100 is 3 and fails with 304.
                    if (code / 100 != 2) {
                        connection.disconnect();
                        callback.onFail(code);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    // Only a gzip content encoding is unwrapped; any other encoding is read as it
                    // arrives.
                    if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                        in = new GZIPInputStream(in);
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, so the loop stops on any count
                    // that is not positive.
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, read);
                    }
                    in.close();
                    connection.disconnect();
                    result = bytes.toString("UTF-8");
                } catch (Exception e) {
                    // Any exception here (a malformed URL, a timeout, an I/O error, a broken gzip
                    // stream) is printed and reported as -1.
                    e.printStackTrace();
                    callback.onFail(-1);
                    return;
                }
                // Runs outside the try, so an exception thrown by onSuccess is not turned into an
                // onFail call.
                callback.onSuccess(result);
            }
        });
    }
}
