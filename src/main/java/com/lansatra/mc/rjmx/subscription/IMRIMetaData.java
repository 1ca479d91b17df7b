package com.lansatra.mc.rjmx.subscription;

/**
 * What is known about an MRI.
 */
public interface IMRIMetaData {
	MRI getMRI();

	/**
	 * @return the type name of the value, for example {@code long} or
	 *         {@code javax.management.openmbean.CompositeData}; null when unknown
	 */
	String getValueType();

	boolean isWritable();
}
