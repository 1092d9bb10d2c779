/*
 * Receives the result of an update query as an error code.
 */
package com.galtenor.kxqp.sdk;

public interface IQueryUpdateCallback {
    void onUpdateResult(int errorCode);
}
