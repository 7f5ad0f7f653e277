/*
 * Runs one HTTP GET for an HttpRequest on a worker thread and reports the parsed result to an
 * OnHttpListener. run lowers the thread priority, calls executeGet, and passes the parsed object
 * to onHttpCompleted; a DownloadException goes through handleFailure to onHttpFailed. executeGet
 * builds the query string from the request's GET parameters, opens the connection with the
 * request's headers, reads the whole body as UTF-8 and hands it to the request's parser. Both
 * listener calls are made while holding a lock on the listener. The status field records the
 * stage: 201 started, 205 completed, 208 failed.
 */
package me.myfont.fontsdk.task;

import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import me.myfont.fontsdk.bean.FontHttpPrams;
import me.myfont.fontsdk.bean.HttpRequest;
import me.myfont.fontsdk.core.HttpTask;
import me.myfont.fontsdk.exception.DownloadException;
import me.myfont.fontsdk.utils.Logger;

import org.json.JSONException;

/**
 * 实际的HTTP Get 请求，使用 {@link HttpURLConnection}。
 */
public class HttpGetTask implements HttpTask {

    private final static String TAG = "HttpGetTaskImpl";

    private final HttpTask.OnHttpListener listener;
    private final HttpRequest request;
    /**
     * Stage marker written from the worker thread; volatile so other threads see the latest of
     * 201, 205 or 208.
     */
    private volatile int status;

    public HttpGetTask(HttpRequest request, HttpTask.OnHttpListener listener) {
        this.listener = listener;
        this.request = request;
    }

    /**
     * Pause and cancel are not supported: this method and isCancelled always return false.
     */
    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public void run() {
        Logger.d(TAG,"run");
        // Runs at background priority so the network call does not compete with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            status = 201;
            Object fonts = executeGet();
            // Locking on the listener keeps this callback from overlapping any other code that
            // holds the same listener's lock.
            synchronized (listener) {
                status = 205;
                listener.onHttpCompleted(fonts);
                Logger.d(TAG,"run|mOnHttpListener.onHttpCompleted(fonts)|");
            }
        } catch (DownloadException e) {
            handleFailure(e);
        }
    }

    private void handleFailure(DownloadException e) {
        // Every DownloadException built in executeGet carries 208, so those reach the listener;
        // any other status is rethrown as IllegalArgumentException on the worker thread.
        final int state = e.getStatus();
        switch (state) {
            case 208:
                synchronized (listener) {
                    status = 208;
                    listener.onHttpFailed(e);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown state");
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks, closes it, and returns all the bytes, so
     * the whole body is held in memory.
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inputStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inputStream.close();
        return outSteam.toByteArray();
    }

    private Object executeGet() throws DownloadException {
        Logger.d(TAG,"executeHttpGet||");
        //拼接参数
        Map<String, String> params = request.getParams().getGETParams();
        // Each pair is appended as key=value& with both sides URL-encoded as UTF-8, and the last
        // character is then dropped. Example: {a=1, b=x y} builds ?a=1&b=x+y& and becomes
        // ?a=1&b=x+y; with no parameters only ? is built, which trims to an empty string.
        StringBuilder requestUrl = new StringBuilder("?");
        for (String key : params.keySet()) {
            try {
                requestUrl.append(URLEncoder.encode(key, "UTF-8"));
                requestUrl.append("=");
                requestUrl.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new DownloadException(208, "Bad url.", e);
            }
            requestUrl.append("&");
        }
        requestUrl = new StringBuilder(requestUrl.substring(0, requestUrl.length() - 1));

        URL url;
        try {
            // The query string is concatenated onto getUri() as it stands.
            url = new URL(request.getUri() + requestUrl);
        } catch (MalformedURLException e) {
            throw new DownloadException(208, "Bad url.", e);
        }
        Logger.d(TAG,"executeHttpGet|url|"+ url);
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 10 seconds; a timeout surfaces as an
            // IOException and so becomes the IO error.
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            FontHttpPrams requestParams = request.getParams();
            // Headers are optional here: a null params object or a null header map just sends no
            // extra headers.
            if (requestParams != null && requestParams.getRequestProperties() != null) {
                for (String key : requestParams.getRequestProperties().keySet()) {
                    urlConnection.addRequestProperty(key, requestParams.getRequestProperties().get(key));
                    Logger.d("********requestParams( " + key + "," + requestParams.getRequestProperties().get(key) + " )");
                }
            }
            urlConnection.connect();
            int httpCode = urlConnection.getResponseCode();
            // For response codes of 400 and above HttpURLConnection throws here, so those
            // responses arrive as the IO error rather than the response-code message.
            InputStream inputStream = urlConnection.getInputStream();
            String content = new String(readStream(inputStream), "UTF-8");
            Logger.d(TAG,"httpCode"+httpCode+ "--Content" + content);
            System.out.println(content);
            if (httpCode == HttpURLConnection.HTTP_OK) {
                // A 200 response with an empty body skips parsing and falls through to return
                // null, which run still reports as a completion.
                if (!"".equals(content)) {
                    Object fonts = null;
                    try {
                        fonts = request.getBaseParser().parse(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parser failures get status 208 so that they reach onHttpFailed in the
                        // same way as network errors.
                        throw new DownloadException(208, "Parse error", e);
                    }
                    Logger.d(TAG,"fonts"+ fonts);
                    return fonts;
                }
            } else {
                throw new DownloadException(208, "UnSupported response code:" + httpCode);
            }
        } catch (ProtocolException e) {
            throw new DownloadException(208, "Protocol error", e);
        } catch (IOException e) {
            throw new DownloadException(208, "IO error", e);
        } finally {
            // The connection is released on every path, including the return and every throw
            // above.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        // Reached only for a 200 response whose body is empty.
        return null;
    }
}
