/*
 * Single shared entry point for xUtils HTTP requests. get and post run asynchronously on x.task()
 * and return a Cancelable, while getSync and postSync block the calling thread and return the
 * result or null. Every path sets the HTTP method on the RequestParams, logs the string parameters
 * through Logger.info, then wraps params and callback in an HttpTask. Only post hands the params
 * to a ResultCallback before sending.
 */
package me.myfont.note.util;

import android.util.Log;

import java.util.List;

import me.myfont.note.NoteApplication;
import me.myfont.note.util.http.ResultCallback;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.HttpMethod;
import org.xutils.http.HttpTask;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RequestHelper {

  private static final Object LOCK = new Object();
  private static RequestHelper instance = null;

  private RequestHelper() {
  }

  /**
   * Created on first call with a double-checked lock on LOCK; the constructor is private, so this
   * is the only way to get an instance.
   */
  public static RequestHelper getInstance() {
    if (instance == null) {
      synchronized (LOCK) {
        if (instance == null) {
          instance = new RequestHelper();
        }
      }
    }
    return instance;
  }


  public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
    params = checkParams(params);
    return startAsync(HttpMethod.GET, params, callback);
  }

  public <T> Callback.Cancelable post(RequestParams params, Callback.CommonCallback<T> callback) {
    params = checkParams(params);
    // A ResultCallback receives the params before the request starts, so it can read them when the
    // response arrives.
    if (callback instanceof ResultCallback) {
      ((ResultCallback)callback).setRequestParams(params);
    }
    return startAsync(HttpMethod.POST, params, callback);
  }

  public <T> T getSync(RequestParams params, Callback.CommonCallback<T> callback) {
    params = checkParams(params);
    return startSync2(HttpMethod.GET, params, callback);
  }

  public <T> T postSync(RequestParams params, Callback.CommonCallback<T> callback) {
    params = checkParams(params);
    return startSync2(HttpMethod.POST, params, callback);
  }

  private <T> Callback.Cancelable startAsync(HttpMethod httpMethod, RequestParams requestParams,Callback.CommonCallback<T> callback) {
    requestParams.setMethod(httpMethod);
    // A callback that also implements Callback.Cancelable becomes the task's cancel handle;
    // otherwise the task gets null.
    Callback.Cancelable cancelable = callback instanceof Callback.Cancelable ? (Callback.Cancelable) callback : null;
    logRequest(httpMethod, requestParams);
    HttpTask  httpTask=new HttpTask(requestParams, cancelable, callback);
    // If xUtils has no task controller, it is initialized again with the application before the
    // task starts.
    if (x.task() == null) {
      Log.e("test","x.Ext.init--again------"+NoteApplication.getInstance());
      x.Ext.init(NoteApplication.getInstance());
    }
    Callback.Cancelable cancelable1 = x.task().start(httpTask);
    return cancelable1;
  }

  private <T> T startSync2(HttpMethod httpMethod, RequestParams requestParams, Callback.CommonCallback<T> callback) {
    requestParams.setMethod(httpMethod);
    HttpTask httpTask=new HttpTask<>(requestParams, null, callback) ;
    logRequest(httpMethod, requestParams);
    //当前线程执行
    try {
     // Runs on the current thread; any throwable is printed and null is returned, so a null result
     // may mean failure or an empty result.
     T aa =(T) x.task().startSync(httpTask);
     return aa;
    } catch (Throwable throwable) {
     throwable.printStackTrace();
    }
    return null;
  };

  private void logRequest(HttpMethod httpMethod, RequestParams requestParams) {
    List<KeyValue> stringParams = requestParams.getStringParams();
    StringBuilder builder = new StringBuilder();
    // Example: parameters a=1 and b=2 build "a=1,b=2,", and the trailing comma is cut below to
    // give "[a=1,b=2]".
    for (KeyValue keyValue : stringParams) {
      builder.append(keyValue.key).append("=").append(keyValue.value).append(",");
    }
    CharSequence log = "";
    if (builder.length() > 0) {
      log = builder.subSequence(0, builder.length() - 1);
    }
    Logger.info("request", "请求方式："+httpMethod.toString()+",请求url:" + requestParams.toString() + "，" + "请求参数：[" + log.toString() +
      "]");
  }


  /**
   * Returns params unchanged, null included; a null params value then fails with
   * NullPointerException at setMethod.
   */
  private RequestParams checkParams(RequestParams params) {
    if (params == null) {
      return null;
    } else {
      return params;
    }
  }

}
