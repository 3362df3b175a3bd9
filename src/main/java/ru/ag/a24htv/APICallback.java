package ru.ag.a24htv;

/**
 * Answer of an Api24htv call. The success callback gets the response body text; the failure
 * callback gets whatever the call reports about the error.
 */
public interface APICallback {
    void callback(Object result, Object error);
}
