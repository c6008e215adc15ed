/*
 * Callback pair that lets a screen follow an async adapter's load, for example to show progress
 * and then report errors.
 */
package com.pelnonix.schoolinfocore.adapter;

import java.util.List;

/**
 * Told when an async adapter starts and finishes loading. loadingStarted is called from the
 * background thread, loadingFinished from the main thread.
 */
public interface AsyncAdapterListener {
    void loadingStarted();

    /**
     * errorMessages may be null.
     */
    void loadingFinished(boolean success, List<String> errorMessages);
}
