// Stand-in for the QsBase library (not served by any registry): base of the request and response
// models (serialised with Gson, so it declares no fields of its own).
package com.qsmaxmin.qsbase.common.model;

public class QsModel {

    public QsModel() {
    }

    public boolean isResponseOk() {
        return true;
    }

    public String getMessage() {
        return null;
    }

    public boolean isLastPage() {
        return false;
    }
}
