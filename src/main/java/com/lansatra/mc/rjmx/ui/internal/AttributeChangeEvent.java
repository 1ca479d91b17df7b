/*
 * An event carrying a source plus the attribute being replaced and the one replacing it. Both are
 * stored as given and returned unchanged, and neither is checked for null.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.MRI;

import java.util.EventObject;

public class AttributeChangeEvent extends EventObject {

	private static final long serialVersionUID = 3206743454217117376L;
	private final MRI m_oldAttribute;
	private final MRI m_newAttribute;

	public AttributeChangeEvent(Object source, MRI oldAttribute,
			MRI newAttribute) {
		super(source);
		this.m_oldAttribute = oldAttribute;
		this.m_newAttribute = newAttribute;
	}

	public MRI getOldAttribute() {
		return m_oldAttribute;
	}

	public MRI getNewAttribute() {
		return m_newAttribute;
	}
}
