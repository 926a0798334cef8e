// Stand-in for the IM SDK (NIM base SDK), in memory, no server: the result of a request, called on the main thread.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
