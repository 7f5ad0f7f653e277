/*
 * Adapts the xUtils string callback into two abstract hooks. onSucceed receives the raw response
 * after it has been logged. onFailed receives a fixed message with code 0 for any error.
 */
package me.myfont.note.util.http;

import me.myfont.note.util.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public abstract class ResultCallback implements Callback.CommonCallback<String> {

    /**
     * Optional, and used only to add the request to the success log.
     */
    private RequestParams requestParams;
    public void setRequestParams(RequestParams requestParams){
        this.requestParams = requestParams;
    }

    @Override
    public void onSuccess(String result) {
        if(requestParams!=null){
            Logger.info("response",requestParams.toString()+"  ,result="+result);
        }else{
            Logger.info("response","result="+result);
        }
        onSucceed(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Logger.error("response", "服务器发生异常:" + ex.toString());
        // The exception is only logged; callers always get the same message and code 0.
        onFailed("网络繁忙或服务器发生未知异常", 0);
    }

    /**
     * Cancellation and completion do nothing here, and neither calls a hook.
     */
    @Override
    public void onCancelled(Callback.CancelledException cex) {}

    @Override
    public void onFinished() {}

    public abstract void onFailed(String errorMessage, int errorCode);
    public abstract void onSucceed(String result);
}
