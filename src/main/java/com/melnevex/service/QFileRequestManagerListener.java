/*
 * Callback fired when a request manager has no queued, prioritized or running requests left.
 */
package com.melnevex.service;

public interface QFileRequestManagerListener {
    public void finishedAllRequest();
}
