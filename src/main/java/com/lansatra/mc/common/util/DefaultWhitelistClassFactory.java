/*
 * Resolves class names read from XML against a fixed map that the static block fills once. Any
 * other name throws ClassNotFoundException.
 */
package com.lansatra.mc.common.util;

import com.lansatra.mc.common.xml.ClassFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers only a fixed list of harmless classes: String, the boxed primitives, common
 * collections and maps, and the arrays of these and of the primitives.
 */
public class DefaultWhitelistClassFactory implements ClassFactory {
	private static final Map<String, Class<?>> WHITELIST = new HashMap<String, Class<?>>();

	static {
		Class<?>[] valueClasses = new Class<?>[] { String.class, Boolean.class, Character.class, Byte.class,
				Short.class, Integer.class, Long.class, Float.class, Double.class, boolean.class, char.class,
				byte.class, short.class, int.class, long.class, float.class, double.class };
		for (Class<?> clazz : valueClasses) {
			// Bare primitive names such as "int" are left out, but their arrays are added. Array
			// names follow the JVM form, e.g. "[I" for int[] and "[Ljava.lang.String;" for
			// String[].
			if (!clazz.isPrimitive()) {
				WHITELIST.put(clazz.getName(), clazz);
			}
			WHITELIST.put(clazz.arrayType().getName(), clazz.arrayType());
		}
		for (Class<?> clazz : new Class<?>[] { HashMap.class, LinkedHashMap.class, TreeMap.class, ArrayList.class,
				LinkedList.class, HashSet.class }) {
			WHITELIST.put(clazz.getName(), clazz);
		}
	}

	@Override
	public Class<?> forName(String name) throws ClassNotFoundException {
		// The match is exact and case-sensitive; a null name also misses and is reported as
		// "null".
		Class<?> clazz = WHITELIST.get(name);
		if (clazz == null) {
			throw new ClassNotFoundException("Class not allowed: " + name); //$NON-NLS-1$
		}
		return clazz;
	}
}
