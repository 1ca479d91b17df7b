package com.lansatra.mc.rjmx.services;

/**
 * Name and type of an attribute.
 */
public interface IAttributeInfo {
	String getName();

	/**
	 * @return the type name, for example {@code long} or {@code java.lang.String}
	 */
	String getType();
}
