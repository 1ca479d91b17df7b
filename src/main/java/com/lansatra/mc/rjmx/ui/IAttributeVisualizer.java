package com.lansatra.mc.rjmx.ui;

import com.lansatra.mc.rjmx.subscription.MRI;

import java.util.List;

import org.eclipse.swt.widgets.Control;

/**
 * A control that shows the values of a set of attributes.
 */
public interface IAttributeVisualizer {

	boolean add(MRI attribute);

	boolean remove(MRI attribute);

	void clear();

	List<MRI> getAttributeDescriptors();

	Control getControl();

	/**
	 * @return the value of a property such as {@link AttributeVisualizerBuilder#TITLE}, or null
	 */
	Object getProperty(String key);

	/**
	 * @return true if the property was set, false if the key is not supported
	 */
	boolean setProperty(String key, Object value);
}
