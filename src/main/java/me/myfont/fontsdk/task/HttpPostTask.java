/*
 * Runs one HTTP POST for an HttpRequest on a worker thread and reports the parsed result to an
 * OnHttpListener. run lowers the thread priority, calls executePost, and passes its object to
 * onHttpCompleted; a DownloadException goes through handleFailure to onHttpFailed, and both calls
 * are made while holding the listener's lock. executePost sets every header from the request
 * params, writes the request body as JSON when one is present, reads the full response as UTF-8
 * and hands it to the request's parser. The status field moves to 201, 205 or 208 as the request
 * starts, completes or fails.
 */
package me.myfont.fontsdk.task;

import android.os.Process;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;

import me.json.jsonprase.JsonConverter;
import me.myfont.fontsdk.bean.FontHttpPrams;
import me.myfont.fontsdk.bean.HttpRequest;
import me.myfont.fontsdk.core.HttpTask;
import me.myfont.fontsdk.exception.DownloadException;
import me.myfont.fontsdk.utils.Logger;

import org.json.JSONException;

/**
 * 实际的HTTP Post 请求，使用 {@link java.net.HttpURLConnection}。
 */
public class HttpPostTask implements HttpTask {

    private final static String TAG = "HttpPostTaskImpl";
    private final HttpTask.OnHttpListener listener;
    /**
     * Stage marker written from the worker thread; volatile so other threads see the latest value.
     */
    private volatile int status;
    private final HttpRequest request;

    public HttpPostTask(HttpRequest request, HttpTask.OnHttpListener listener) {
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
        // Background priority keeps the upload and download off the UI thread's share of the CPU.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            status = 201;
            Object fonts = executePost();
            Logger.d(TAG,"executeHttPost|"+"---->"+ fonts);
            // The lock on the listener keeps this completion from overlapping any other code that
            // holds the same listener's lock.
            synchronized (listener) {
                status = 205;
                listener.onHttpCompleted(fonts);
                Logger.d(TAG,"run|mOnHttpListener.onHttpCompleted(fonts)|"+"---->"+ fonts);
            }
        } catch (DownloadException e) {
            handleFailure(e);
        }
    }


    private void handleFailure(DownloadException e) {
        // Every DownloadException thrown by executePost carries 208; any other status is rethrown
        // as IllegalArgumentException on the worker thread.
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
     * Reads the stream to its end in 1024-byte chunks, closes it, and returns every byte read.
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

    private Object executePost() throws DownloadException {
        Logger.d(TAG,"executeHttPost||");
        FontHttpPrams params;
        URL url;
        try {
            url = new URL(request.getUri());
        } catch (MalformedURLException e) {
            throw new DownloadException(208, "Bad url.", e);
        }
        Logger.d(TAG,"executeHttPost|url|"+ url);
        HttpURLConnection urlConnection = null;
        try {
            // params and its header map are dereferenced directly, so a request needs both set
            // before it reaches this task.
            params = request.getParams();
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            // Output has to be enabled before getOutputStream can be used to send the body.
            urlConnection.setDoOutput(true);
            for (Map.Entry<String, String> e : params.getRequestProperties().entrySet()) {
                // setRequestProperty replaces any earlier value for the same key, so each header
                // is sent once with the map's value.
                urlConnection.setRequestProperty(e.getKey(), e.getValue());
            }
            //不等于空 需要发送RequestBody
            if (params.getRequestBody() != null) {
                // The body object is serialized to JSON and written with String.getBytes() in the
                // default charset. Asking for the output stream already opens the connection, so
                // the connect call below has no further effect in that case.
                JsonConverter parser = new JsonConverter();
                String json = parser.toJson(params.getRequestBody());
                urlConnection.getOutputStream().write(json.getBytes());
                Logger.d(TAG,"requestBody -- >" + json);
            }
            urlConnection.connect();
            int httpCode = urlConnection.getResponseCode();
            Logger.d(TAG,"httpCode -- >" + httpCode);
            // For response codes of 400 and above HttpURLConnection throws here, so those
            // responses become the IO error.
            InputStream inputStream = urlConnection.getInputStream();
            String content = new String(readStream(inputStream), "UTF-8");
            Logger.d(TAG,"httpCode"+httpCode+ "--Content" + content);

            if (httpCode == HttpURLConnection.HTTP_OK) {
                // A 200 response with an empty body returns null without parsing, and run reports
                // that null as a completion.
                if (!"".equals(content)) {
                    Object fonts = null;
                    try {
                        fonts = request.getBaseParser().parse(content);
                        Logger.d(TAG,  "parserJson --- >" + fonts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse failures get status 208 so they reach onHttpFailed.
                        throw new DownloadException(208, "Parse error", e);
                    }
                    Logger.d(TAG, "fonts --- >" + fonts);
                    return fonts;
                }else {
                    return null;
                }
            } else {
                throw new DownloadException(208, "UnSupported response code:" + httpCode);
            }
        } catch (ProtocolException e) {
            // ProtocolException is caught first because it is a subclass of IOException; both
            // kinds are logged and turned into status 208.
            e.printStackTrace();
            throw new DownloadException(208, "Protocol error", e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DownloadException(208, "IO error", e);
        } finally {
            // The connection is released on every path, including the returns and throws above.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
