package com.lansatra.mc.common.string;

import java.lang.reflect.Array;

/**
 * String helpers.
 */
public final class StringToolkit {
	private StringToolkit() {
	}

	/**
	 * @return "null" for null, the elements of an array (nested ones too) as "[a, b]", else
	 *         {@link String#valueOf(Object)}
	 */
	public static String toString(Object value) {
		if (value == null || !value.getClass().isArray()) {
			return String.valueOf(value);
		}
		StringBuilder builder = new StringBuilder("["); //$NON-NLS-1$
		for (int i = 0, length = Array.getLength(value); i < length; i++) {
			if (i > 0) {
				builder.append(", "); //$NON-NLS-1$
			}
			builder.append(toString(Array.get(value, i)));
		}
		return builder.append(']').toString();
	}
}
