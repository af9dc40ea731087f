package com.galsatix.jsjklibrary.common;

/** Hands one result back to the caller. */
public interface CallbackBundle<T> {
    void callback(T result);
}
