// Stand-in for the QsBase library (not served by any registry): the HTTP interfaces of
// QsPresenter.createHttpRequest; each @POST method sends its @Body as JSON (Gson) through
// HttpURLConnection to QsApplication.getHttpBaseUrl() + path and parses the answer into its
// return type.
package com.qsmaxmin.qsbase.common.http;

import com.google.gson.Gson;
import com.qsmaxmin.qsbase.QsApplication;
import com.qsmaxmin.qsbase.common.aspect.Body;
import com.qsmaxmin.qsbase.common.aspect.POST;
import com.qsmaxmin.qsbase.common.log.L;
import com.qsmaxmin.qsbase.common.utils.QsHelper;
import com.qsmaxmin.qsbase.common.utils.StreamCloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class HttpAdapter {
    private static final String  TAG     = "HttpAdapter";
    private static final Charset UTF_8   = Charset.forName("UTF-8");
    private static final int     TIMEOUT = 15000;
    private static final Gson    GSON    = new Gson();

    @SuppressWarnings("unchecked")
    public static <T> T create(final Class<T> clazz) {
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, new InvocationHandler() {
            @Override public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    switch (method.getName()) {
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return clazz.getName() + " request";
                    }
                }
                return execute(method, args);
            }
        });
    }

    /**
     * Returns the parsed answer, or null when the request fails or the server answers with an
     * error status (callers check the result with QsPresenter.isSuccess).
     */
    private static Object execute(Method method, Object[] args) {
        POST post = method.getAnnotation(POST.class);
        if (post == null) throw new IllegalArgumentException("no @POST on " + method);
        Object body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof Body) body = args[i];
            }
        }
        String url = buildUrl(post.value());
        String requestJson = body == null ? "" : GSON.toJson(body);
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            L.i(TAG, "POST " + url + " " + requestJson);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            byte[] bytes = requestJson.getBytes(UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            out = connection.getOutputStream();
            out.write(bytes);
            out.flush();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                in = connection.getErrorStream();
                L.e(TAG, "POST " + url + " answered " + code + " " + (in == null ? "" : readText(in)));
                return null;
            }
            in = connection.getInputStream();
            String responseJson = readText(in);
            L.i(TAG, "answer of " + url + ": " + responseJson);
            if (method.getReturnType() == void.class) return null;
            return GSON.fromJson(responseJson, method.getGenericReturnType());
        } catch (IOException | RuntimeException e) {
            L.e(TAG, "POST " + url + " failed: " + e);
            return null;
        } finally {
            StreamCloseUtils.close(out, in);
            if (connection != null) connection.disconnect();
        }
    }

    private static String buildUrl(String path) {
        QsApplication application = QsHelper.getInstance().getApplication();
        String base = application == null ? null : application.getHttpBaseUrl();
        if (base == null || path.startsWith("http://") || path.startsWith("https://")) return path;
        if (base.endsWith("/") && path.startsWith("/")) return base + path.substring(1);
        if (!base.endsWith("/") && !path.startsWith("/")) return base + "/" + path;
        return base + path;
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int len;
        while ((len = in.read(bytes)) > 0) {
            buffer.write(bytes, 0, len);
        }
        return new String(buffer.toByteArray(), UTF_8);
    }
}
