package me.myfont.note.common.model;

import com.qsmaxmin.qsbase.common.model.QsModel;

/**
 * Common response envelope; the framework's success, message and last-page checks are answered
 * from the server's code, msg and isLastPage fields.
 */
public class BaseResponse extends QsModel {
    public String  code;
    public String  msg;
    public int     total;
    public int     pageSize;
    public int     pageNum;
    public boolean hasNextPage;
    public boolean isLastPage;

    @Override public boolean isResponseOk() {
        // Only the string "0" counts as success; a null or any other code fails.
        return "0".equals(code);
    }

    @Override public String getMessage() {
        return msg;
    }

    @Override public boolean isLastPage() {
        return isLastPage;
    }
}
