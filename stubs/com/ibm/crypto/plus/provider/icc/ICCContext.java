/*
 * Part of the stand-in for the native crypto library, which can't be had here:
 * a provider's library context, holding the keys loaded into it under their handles.
 */
package com.ibm.crypto.plus.provider.icc;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ICCContext {

	private final Map<Long, Object> keys = new ConcurrentHashMap<>();
	private final AtomicLong nextHandle = new AtomicLong(1);
	final SecureRandom random = new SecureRandom();

	long load(Object key) {
		long handle = nextHandle.getAndIncrement();
		keys.put(handle, key);
		return handle;
	}

	<T> T key(long handle, Class<T> type) throws ICCException {
		Object key = keys.get(handle);
		if (!type.isInstance(key)) {
			throw new ICCException("No such key handle: " + handle);
		}
		return type.cast(key);
	}
}
