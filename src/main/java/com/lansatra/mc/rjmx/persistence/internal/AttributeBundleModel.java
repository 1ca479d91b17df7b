package com.lansatra.mc.rjmx.persistence.internal;

import org.w3c.dom.Element;

/**
 * A set of attributes whose values are persisted together, with the meta data that describes them.
 */
public interface AttributeBundleModel {

	/**
	 * Writes the bundle meta data as a new child of the parent.
	 * 
	 * @return the new child
	 */
	Element createBundleMetaData(Element parent);
}
