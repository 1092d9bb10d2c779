/*
 * Maps keys to expiry timestamps in milliseconds. A key counts as present only while the current
 * time is before its stored value, and containsKey removes an expired entry when it finds one. The
 * get, put and remove overrides route through Long-typed helpers that lock on the map itself.
 */
package com.dalbebex.sdk.cache;

import java.util.concurrent.ConcurrentHashMap;

public class ExpiringCache extends ConcurrentHashMap {
	public ExpiringCache() {
		super();
	}

	public ExpiringCache(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor, 16);
	}

	public Long getValid(Object key) {
		synchronized (this) {
			// containsKey runs first, so an expired entry is dropped and null is returned instead
			// of the old time.
			return containsKey(key) ? (Long)super.get(key) : null;
		}
	}

	public Long putWithExpiry(Object key, Long expiry) {
		synchronized (this) {
			if (containsKey(key)) {
				removeValue(key);
			}
			return (Long)super.put(key, expiry);
		}
	}

	public Long removeValue(Object key) {
		synchronized (this) {
			return (Long)super.remove(key);
		}
	}

	@Override
	public void clear() {
		synchronized (this) {
			super.clear();
		}
	}

	// The stored value is an expiry time; expired entries are removed on lookup.
	@Override
	public boolean containsKey(Object key) {
		synchronized (this) {
			if (super.get(key) != null) {
				// At or after the stored time, the entry is removed and false is returned; for
				// example, a stored 1000 with the clock at 1000 gives false.
				return (System.currentTimeMillis() < (Long)super.get(key)) ? true
						: (removeValue(key) == null ? false : false);
			}
		}
		return false;
	}

	@Override
	public Object get(Object key) {
		return getValid(key);
	}

	@Override
	public Object put(Object key, Object value) {
		return putWithExpiry(key, (Long) value);
	}

	@Override
	public Object remove(Object key) {
		return removeValue(key);
	}
}
