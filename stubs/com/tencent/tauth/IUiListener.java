// Stand-in for the QQ open SDK (not served by any registry): the result listener of sign-in,
// share and user-info calls.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
