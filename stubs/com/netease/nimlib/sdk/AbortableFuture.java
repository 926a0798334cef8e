// Stand-in for the IM SDK (NIM base SDK), in memory, no server: a pending result that can be abandoned.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    /** Drops the callback if it has not run yet. */
    boolean abort();
}
