package com.lansatra.mc.common.xml;

import org.w3c.dom.Element;

/**
 * An object that saves itself to and restores itself from XML.
 */
public interface XmlEnabled {
	/**
	 * Appends an element holding the state of this object to {@code parent}.
	 */
	void exportToXml(Element parent);

	String getComponentTag();

	/**
	 * Restores the state from the element that {@link #exportToXml(Element)} wrote.
	 */
	void initializeFromXml(Element node) throws Exception;
}
