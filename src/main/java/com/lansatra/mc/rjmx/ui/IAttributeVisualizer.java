package com.lansatra.mc.rjmx.ui;

import com.lansatra.mc.rjmx.subscription.MRI;

import java.util.List;

/**
 * A control that shows the values of a set of attributes.
 */
public interface IAttributeVisualizer {

	List<MRI> getAttributeDescriptors();

	/**
	 * @return the value of a property such as {@link AttributeVisualizerBuilder#TITLE}, or null
	 */
	Object getProperty(String key);

	/**
	 * @return true if the property was set, false if the key is not supported
	 */
	boolean setProperty(String key, Object value);
}
