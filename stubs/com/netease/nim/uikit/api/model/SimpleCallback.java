// Stand-in for the IM SDK (NIM UIKit), in memory, no server: a one-call result (an interface, as ChatUI uses it).
package com.netease.nim.uikit.api.model;

public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
