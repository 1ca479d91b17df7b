package com.lansatra.mc.common.xml;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers for reading and writing settings in DOM elements. Settings are attributes of the
 * element. A typed value ({@link #setNameTypeValue(Element, String, Object)}) is a child element
 * carrying the class name of the value in its {@code type} attribute.
 */
public final class XmlToolkit {
	private static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	private static final String TAG_ENTRY = "entry"; //$NON-NLS-1$
	private static final String TAG_KEY = "key"; //$NON-NLS-1$
	private static final String TAG_VALUE = "value"; //$NON-NLS-1$
	private static final String TAG_ITEM = "item"; //$NON-NLS-1$

	private XmlToolkit() {
	}

	/**
	 * @return a new element named {@code tag}, appended to {@code parent}
	 */
	public static Element createElement(Element parent, String tag) {
		Element element = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(element);
		return element;
	}

	/**
	 * Stores {@code value} as the attribute {@code key}; null removes it.
	 */
	public static void setSetting(Element element, String key, String value) {
		if (value == null) {
			element.removeAttribute(key);
		} else {
			element.setAttribute(key, value);
		}
	}

	public static void setSetting(Element element, String key, boolean value) {
		element.setAttribute(key, Boolean.toString(value));
	}

	/**
	 * @return the attribute {@code key}, or {@code defaultValue} if the element has none
	 */
	public static String getSetting(Element element, String key, String defaultValue) {
		return element.hasAttribute(key) ? element.getAttribute(key) : defaultValue;
	}

	public static boolean getSetting(Element element, String key, boolean defaultValue) {
		return element.hasAttribute(key) ? Boolean.parseBoolean(element.getAttribute(key)) : defaultValue;
	}

	/**
	 * @return the direct child elements named {@code tag}, in document order
	 */
	public static List<Element> getChildElementsByTag(Element parent, String tag) {
		List<Element> elements = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tag)) {
				elements.add((Element) child);
			}
		}
		return elements;
	}

	/**
	 * @return the first direct child element named {@code tag}, or null
	 */
	public static Element getFirstChildNodeByTag(Element parent, String tag) {
		List<Element> elements = getChildElementsByTag(parent, tag);
		return elements.isEmpty() ? null : elements.get(0);
	}

	public static String getStringValue(Element element) {
		return element.getTextContent();
	}

	/**
	 * Writes {@code value} with its class name in a new child element named {@code name}. Maps,
	 * collections and arrays are written element by element, {@link XmlEnabled} values through
	 * {@link XmlEnabled#exportToXml(Element)}, any other value as its {@code toString()} text.
	 */
	public static void setNameTypeValue(Element parent, String name, Object value) {
		writeValue(createElement(parent, name), value);
	}

	/**
	 * Reads the value that {@link #setNameTypeValue(Element, String, Object)} wrote under
	 * {@code name}. Every class name is resolved through {@code factory} only.
	 *
	 * @throws DOMException
	 *             if there is no such child, {@code factory} refuses a class name or a value
	 *             cannot be created
	 */
	public static Object getNameTypeValue(Element parent, String name, ClassFactory factory) throws DOMException {
		Element element = getFirstChildNodeByTag(parent, name);
		if (element == null) {
			throw new DOMException(DOMException.NOT_FOUND_ERR, "No value named " + name); //$NON-NLS-1$
		}
		return readValue(element, factory);
	}

	private static void writeValue(Element element, Object value) {
		if (value == null) {
			return;
		}
		element.setAttribute(ATTRIBUTE_TYPE, value.getClass().getName());
		if (value instanceof XmlEnabled) {
			((XmlEnabled) value).exportToXml(element);
		} else if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				Element entryElement = createElement(element, TAG_ENTRY);
				setNameTypeValue(entryElement, TAG_KEY, entry.getKey());
				setNameTypeValue(entryElement, TAG_VALUE, entry.getValue());
			}
		} else if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				setNameTypeValue(element, TAG_ITEM, item);
			}
		} else if (value.getClass().isArray()) {
			for (int i = 0, length = Array.getLength(value); i < length; i++) {
				setNameTypeValue(element, TAG_ITEM, Array.get(value, i));
			}
		} else {
			element.setTextContent(value.toString());
		}
	}

	@SuppressWarnings("unchecked")
	private static Object readValue(Element element, ClassFactory factory) {
		if (!element.hasAttribute(ATTRIBUTE_TYPE)) {
			return null;
		}
		String typeName = element.getAttribute(ATTRIBUTE_TYPE);
		try {
			Class<?> type = factory.forName(typeName);
			List<Element> items = getChildElementsByTag(element, TAG_ITEM);
			if (type.isArray()) {
				Object array = Array.newInstance(type.getComponentType(), items.size());
				for (int i = 0; i < items.size(); i++) {
					Array.set(array, i, readValue(items.get(i), factory));
				}
				return array;
			}
			if (type == String.class) {
				return element.getTextContent();
			}
			if (type == Character.class) {
				return Character.valueOf(element.getTextContent().charAt(0));
			}
			if (type == Boolean.class || Number.class.isAssignableFrom(type) && type.getName().startsWith("java.lang.")) { //$NON-NLS-1$
				return type.getMethod("valueOf", String.class).invoke(null, element.getTextContent()); //$NON-NLS-1$
			}
			if (!XmlEnabled.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type)
					&& !Collection.class.isAssignableFrom(type)) {
				return type.getConstructor(String.class).newInstance(element.getTextContent());
			}
			Object value = type.getConstructor().newInstance();
			if (value instanceof XmlEnabled) {
				Element child = getFirstChildElement(element);
				if (child == null) {
					throw new DOMException(DOMException.NOT_FOUND_ERR, "No content for " + typeName); //$NON-NLS-1$
				}
				((XmlEnabled) value).initializeFromXml(child);
			} else if (value instanceof Map) {
				for (Element entry : getChildElementsByTag(element, TAG_ENTRY)) {
					((Map<Object, Object>) value).put(getNameTypeValue(entry, TAG_KEY, factory),
							getNameTypeValue(entry, TAG_VALUE, factory));
				}
			} else {
				for (Element item : items) {
					((Collection<Object>) value).add(readValue(item, factory));
				}
			}
			return value;
		} catch (DOMException e) {
			throw e;
		} catch (Exception e) {
			DOMException failure = new DOMException(DOMException.NOT_SUPPORTED_ERR,
					"Cannot read value of type " + typeName + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			failure.initCause(e);
			throw failure;
		}
	}

	private static Element getFirstChildElement(Element parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) child;
			}
		}
		return null;
	}
}
