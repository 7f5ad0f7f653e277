package me.myfont.note.model;

import java.io.Serializable;

/**
 * The status part of every server answer: code (a string, "1000" or "0" for success depending on
 * the endpoint) and msg.
 */
public class ResultStatus implements Serializable {

    private static final long serialVersionUID = -8251474939409165871L;

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ResultStatus{" + "code='" + code + '\'' + ", msg='" + msg + '\'' + '}';
    }
}
