/*
 * Checks that ExpiringCache treats each stored long as that key's expiry time in epoch
 * milliseconds: a key already past it reads as absent and no longer counts toward size, while a
 * later one is returned.
 */
package com.dalbebex.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpiringCacheTest {

    @Test
    public void keysLiveUntilTheirExpiryTime() {
        ExpiringCache cache = new ExpiringCache();
        long future = System.currentTimeMillis() + 60000;
        cache.put("live", future);
        cache.put("dead", System.currentTimeMillis() - 1);

        assertTrue(cache.containsKey("live"));
        assertEquals(Long.valueOf(future), cache.get("live"));
        assertFalse(cache.containsKey("dead"));
        assertNull(cache.get("dead"));
        assertEquals("an expired key is dropped", 1, cache.size());

        // Putting an existing key replaces its expiry; getValid and remove both return the new
        // value, and the cache is empty afterwards.
        cache.put("live", future + 1);
        assertEquals(Long.valueOf(future + 1), cache.getValid("live"));
        assertEquals(Long.valueOf(future + 1), cache.remove("live"));
        assertFalse(cache.containsKey("live"));
        assertTrue(cache.isEmpty());
    }
}
