/*
 * Wraps a raw JSON reply: the constructors keep the text, parse its top level into a ResultStatus
 * when a non-empty code is present and, when given a Type, decode the responseData value into T
 * with Gson. JSON errors are logged rather than thrown, which leaves those fields null.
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
public class ResponseInfo<T> implements Serializable {

	private static final long serialVersionUID = -5961119063063639624L;
	private String result;
	private ResultStatus resultStatus;
	private T data;

	private ResponseInfo() {
	}

	public ResponseInfo(String result) {
		this.result = result;
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(result);
			Object codeObject = jsonObject.get("code");
			if (codeObject != null && !TextUtils.isEmpty(codeObject.toString())) {
				resultStatus = gson.fromJson(result, ResultStatus.class);
			}
		} catch (JSONException e) {
			Logger.error(ResponseInfo.class.getSimpleName(), "ResponseInfo JSONException :" + e.getMessage());
		}
	}

	public ResponseInfo(String result, Type type) {
		this.result = result;
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(result);
			// JSONObject.get throws when code is absent, so such a body jumps straight to the
			// catch and skips the responseData step as well, leaving data null even if that key
			// exists.
			Object codeObject = jsonObject.get("code");
			if (codeObject != null && !TextUtils.isEmpty(codeObject.toString())) {
				resultStatus = gson.fromJson(result, ResultStatus.class);
			}
			Object resultdDataObject = jsonObject.opt("responseData");
			if (resultdDataObject != null && !TextUtils.isEmpty(resultdDataObject.toString())) {
				data = gson.fromJson(resultdDataObject.toString(), type);
			}

		} catch (JSONException e) {
			Logger.error(ResponseInfo.class.getSimpleName(), "ResponseInfo JSONException :" + e.getMessage());
		}
	}

	public boolean isSuccess() {
		// True only for a parsed status whose code equals the string "1000"; for example, code
		// "1001" or a body with no code gives false.
		return resultStatus != null && "1000".equals(resultStatus.getCode());
	}
	
	public String getMessage() {
		// Needs resultStatus to be non-null; check getResultStatus first when the body may lack
		// code.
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
		return "ResponseInfo{" + "result='" + result + '\'' + ", resultStatus=" + resultStatus + ", data=" + data + '}';
	}
}
