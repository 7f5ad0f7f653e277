/*
 * Same parsing wrapper as ResponseInfo, but the payload comes from the resultData key. The text is
 * kept, a non-empty top-level code makes Gson map the whole body to ResultStatus, and with a Type
 * the resultData value becomes T. JSONException is caught and logged, leaving status or data null.
 */
package me.myfont.note.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Type;

import me.myfont.note.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义返回信息包装类
 */
public class ResultInfo<T> implements Serializable {

	private static final long serialVersionUID = -5961119063063639624L;
	private String result;
	private ResultStatus resultStatus;
	private T data;

	@SuppressWarnings("unused")
	private ResultInfo() {
	}

	public ResultInfo(String result) {
		this.result = result;
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// get throws on a missing code key, so such a body, or one that is not a JSON object,
			// leaves resultStatus null.
			Object codeObject = jsonObject.get("code");
			if (codeObject != null && !TextUtils.isEmpty(codeObject.toString())) {
				resultStatus = gson.fromJson(result, ResultStatus.class);
			}
		} catch (JSONException e) {
			Logger.error(ResultInfo.class.getSimpleName(), "ResultInfo JSONException :" + e.getMessage());
		}
	}

	public ResultInfo(String result, Type type) {
		this.result = result;
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Order matters: a missing code aborts here, before resultData is read, so data stays
			// null too.
			Object codeObject = jsonObject.get("code");
			if (codeObject != null && !TextUtils.isEmpty(codeObject.toString())) {
				resultStatus = gson.fromJson(result, ResultStatus.class);
			}
			Object resultdDataObject = jsonObject.opt("resultData");
			if (resultdDataObject != null && !TextUtils.isEmpty(resultdDataObject.toString())) {
				// Errors raised by Gson are not JSONException and so pass to the caller.
				data = gson.fromJson(resultdDataObject.toString(), type);
			}

		} catch (JSONException e) {
			Logger.error(ResultInfo.class.getSimpleName(), "ResultInfo JSONException :" + e.getMessage());
		}
	}

	public boolean isSuccess() {
		// Compares against the string "1000": a status with code "1000" is success, and any other
		// code or a null status is not.
		return resultStatus != null && "1000".equals(resultStatus.getCode());
	}
	
	public String getMessage() {
		// Throws NullPointerException when no status was parsed.
		return resultStatus.getMsg();
	}
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public ResultStatus getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(ResultStatus resultStatus) {
		this.resultStatus = resultStatus;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "ResultInfo{" + "result='" + result + '\'' + ", resultStatus=" + resultStatus + ", data=" + data + '}';
	}
}
