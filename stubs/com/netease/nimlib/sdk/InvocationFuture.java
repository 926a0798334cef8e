// Stand-in for the IM SDK (NIM base SDK), in memory, no server: a request's pending result.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    /** The callback (null: none) is called once, on the main thread. */
    void setCallback(RequestCallback<T> callback);
}
