package com.lansatra.mc.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Finds an adapter of a given type for an object.
 */
public final class AdapterUtil {
	private AdapterUtil() {
	}

	/**
	 * @return {@code object} if it is an instance of {@code type}; else the answer of its
	 *         {@link IAdaptable#getAdapter(Class)}; else null
	 */
	public static Object getAdapter(Object object, Class<?> type) {
		if (type.isInstance(object)) {
			return object;
		}
		if (object instanceof IAdaptable) {
			return ((IAdaptable) object).getAdapter(type);
		}
		return null;
	}
}
