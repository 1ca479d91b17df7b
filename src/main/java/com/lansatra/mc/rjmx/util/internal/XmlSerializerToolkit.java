package com.lansatra.mc.rjmx.util.internal;

import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.rjmx.subscription.MRI;

import org.w3c.dom.Element;

/**
 * Writes MRIs to XML and reads them back.
 */
public final class XmlSerializerToolkit {
	private static final String TAG_ATTRIBUTE_NAME = "AttributeName"; //$NON-NLS-1$

	private XmlSerializerToolkit() {
	}

	/**
	 * @return the new {@code AttributeName} child of the parent, holding the qualified name as its text
	 */
	public static Element exportToXml(MRI mri, Element parent) {
		Element element = XmlToolkit.createElement(parent, TAG_ATTRIBUTE_NAME);
		element.setTextContent(mri.getQualifiedName());
		return element;
	}

	public static MRI createAttributeDescriptorFromXml(Element element) {
		return MRI.createFromQualifiedName(XmlToolkit.getStringValue(element));
	}
}
