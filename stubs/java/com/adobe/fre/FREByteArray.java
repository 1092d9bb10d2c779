// Stand-in for the Adobe AIR runtime's native extension API (not served): an ActionScript
// ByteArray, whose bytes can be read only between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject {

    private final byte[] bytes;
    private boolean acquired;

    public FREByteArray(byte[] bytes) {
        super(bytes, null);
        this.bytes = bytes;
    }

    public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = true;
    }

    public ByteBuffer getBytes() throws FREInvalidObjectException, FREWrongThreadException {
        checkAcquired();
        return ByteBuffer.wrap(bytes);
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        checkAcquired();
        return bytes.length;
    }

    public void release() throws FREInvalidObjectException, FREWrongThreadException {
        acquired = false;
    }

    private void checkAcquired() throws FREInvalidObjectException {
        if (!acquired) {
            throw new FREInvalidObjectException("ByteArray not acquired");
        }
    }
}
