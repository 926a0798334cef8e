// Stand-in for the IM SDK (NIM base SDK), in memory, no server: an event observer, called on the main thread.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T t);
}
