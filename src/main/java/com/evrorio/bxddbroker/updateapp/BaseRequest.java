/*
 * Runs one HTTP GET or POST on an AsyncTask worker thread. Callers chain the setters and then call
 * run. The setters must come first, because doInBackground reads the fields. Subclasses supply the
 * parameter string and turn the response stream into T. doInBackground can encode the parameters
 * with EncryptionHelper, then either appends them to the URL for GET or writes them as a form body
 * for POST, and passes a 200 response to handleResponse.
 */
package com.evrorio.bxddbroker.updateapp;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.solnofen.broker.EncryptionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HttpURLConnection request run in the background; the result of handleResponse is delivered to
 * the success listener on the main thread. Nothing is delivered when the request fails.
 */
public abstract class BaseRequest<T> extends AsyncTask<Object, Integer, T> {

    /**
     * Used for both the connect timeout and the read timeout, 30000 ms each.
     */
    private static final int TIME_OUT = 30 * 1000;

    private String mRequestUrl;
    /**
     * Any value other than POST, compared case-insensitively, is sent as GET.
     */
    private String mRequestType = "GET";
    private Map<String, String> mRequestParams;
    protected boolean mIsEncry = false;
    private OnRequestSuccessedListener mSuccessedListener;

    public interface OnRequestSuccessedListener {
        void onRequestSuccessed(Object object);
    }

    /**
     * read the response, called in the background
     */
    public abstract T handleResponse(InputStream inputStream, int totalSize);

    /**
     * @return the request body (POST) or query string (GET)
     */
    protected abstract String parseRequestParams();

    public BaseRequest setRequestUrl(String url) {
        mRequestUrl = url;
        return this;
    }

    public BaseRequest setRequestParams(Map<String, String> params) {
        mRequestParams = params;
        return this;
    }

    public BaseRequest setIsEncry(boolean isEncry) {
        mIsEncry = isEncry;
        return this;
    }

    public BaseRequest setRequestType(String type) {
        mRequestType = type;
        return this;
    }

    public BaseRequest setOnSuccessedListener(OnRequestSuccessedListener listener) {
        mSuccessedListener = listener;
        return this;
    }

    /**
     * Returns the same instance. It only closes a builder chain.
     */
    public BaseRequest create() {
        return this;
    }

    public Map<String, String> getRequestParams() {
        return mRequestParams;
    }

    /**
     * An AsyncTask can be executed only once, so each request object runs a single time.
     */
    public void run() {
        execute();
    }

    @Override
    protected T doInBackground(Object... objects) {
        // With no URL, no request is made, and the null result is then dropped by onPostExecute.
        if (TextUtils.isEmpty(mRequestUrl)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            String params = parseRequestParams();
            if (params == null) {
                params = "";
            }
            // Encoding applies to the whole parameter string after the null check, so even an
            // empty string goes through encodeString.
            if (mIsEncry) {
                params = EncryptionHelper.encodeString(params);
            }
            boolean post = "POST".equalsIgnoreCase(mRequestType);
            String url = mRequestUrl;
            // The query is joined with & when the URL already contains ?, and with ? otherwise.
            // For example, a?x=1 plus y=2 gives a?x=1&y=2.
            if (!post && !params.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + params;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] body = params.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends the exact UTF-8 byte count as Content-Length, not
                // the character count, and avoids buffering the whole body.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.flush();
                os.close();
            }
            // Any status other than 200, including other 2xx codes, counts as failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // getContentLength is -1 when the server sends no length, and handleResponse receives
            // that value unchanged.
            return handleResponse(conn.getInputStream(), conn.getContentLength());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(T result) {
        // A null result, whether from a failure or from handleResponse itself, never reaches the
        // listener.
        if (result != null && mSuccessedListener != null) {
            mSuccessedListener.onRequestSuccessed(result);
        }
    }

    /**
     * turn \\uXXXX escapes into characters
     */
    public String unicode2String(String str) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            // An escape needs six characters starting at i: a backslash, u and four hex digits.
            // For example, a backslash followed by u0041 becomes A, and i advances by 6.
            if (c == '\\' && i + 5 < str.length() && str.charAt(i + 1) == 'u') {
                try {
                    sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape, keep it as it is
                }
            }
            // Ordinary characters, and a backslash whose hex part fails to parse, are copied
            // unchanged.
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
