package com.lansatra.mc.rjmx.util.internal;

import com.lansatra.mc.rjmx.services.IAttributeInfo;

/**
 * Attribute information that is just a name and a type name.
 */
public final class SimpleAttributeInfo implements IAttributeInfo {
	private final String m_name;
	private final String m_type;

	public SimpleAttributeInfo(String name, String type) {
		m_name = name;
		m_type = type;
	}

	public String getName() {
		return m_name;
	}

	public String getType() {
		return m_type;
	}
}
