/*
 * Wraps one HttpURLConnection. prepare opens the connection and sets the method, so it must come
 * before the timeout and header setters, which write to that connection. send then writes any body
 * and waits for the status. After that, the response code, content type and body are all read from
 * the same connection.
 */
package com.solberen.bidder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * One HTTP request over HttpURLConnection.
 */
class MonetHttpRequest {
    private final String url;
    private final String method;
    private HttpURLConnection connection;

    MonetHttpRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    void prepare() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
    }

    void setConnectTimeout(int millis) {
        connection.setConnectTimeout(millis);
    }

    void setReadTimeout(int millis) {
        connection.setReadTimeout(millis);
    }

    void setHeader(String name, String value) {
        connection.setRequestProperty(name, value);
    }

    /** Sends the body, if any, and waits for the response. */
    void send(CharSequence body) throws IOException {
        // A null or empty body leaves doOutput off, because turning it on would make
        // HttpURLConnection change a GET into a POST.
        if (body != null && body.length() > 0) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(Charset.forName("UTF-8")));
            }
        }
        // Asking for the response code is what sends the request and waits for the reply; the
        // getters below then read that same response.
        connection.getResponseCode();
    }

    int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    String getContentType() {
        return connection.getContentType();
    }

    String getResponseBody() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // For a status of 400 or more, getInputStream throws, so the error stream is read instead.
        // The error stream can be null, which the loop checks.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and the loop also stops on 0.
            while (in != null && (n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
        }
        // The collected bytes are decoded only once, at the end, so a multi-byte character split
        // across two 4096-byte chunks still decodes correctly.
        return buffer.toString("UTF-8");
    }
}
