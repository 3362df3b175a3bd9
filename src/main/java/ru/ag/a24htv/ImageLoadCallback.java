package ru.ag.a24htv;

/**
 * Called once an image has been loaded.
 */
public interface ImageLoadCallback {
    void callback();
}
