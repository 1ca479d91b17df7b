/*
 * Describes one change in an attribute model: whether an attribute was added, removed or replaced,
 * which attribute it concerns, and for a replacement the attribute it replaced. The static
 * factories pick the type, and the model is the event source.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.MRI;

import java.util.EventObject;

class AttributeModelEvent extends EventObject {
	
	private static final long serialVersionUID = -109783980568230689L;

	public enum Type {ADDED, REMOVED, CHANGED};

	public static AttributeModelEvent createAddEvent(AttributeModel source, MRI attribute) {
		return new AttributeModelEvent(source, attribute, Type.ADDED);
	}

	public static AttributeModelEvent createRemoveEvent(AttributeModel source, MRI attribute) {
		return new AttributeModelEvent(source, attribute, Type.REMOVED);
	}
	
	public static AttributeModelEvent createChangeEvent(AttributeModel source, MRI fromAttribute, MRI toAttribute) {
		return new AttributeModelEvent(source, fromAttribute, toAttribute);
	}

	private final MRI m_attribute;
	private final Type m_type;
	/**
	 * Set only for CHANGED events, and null for ADDED and REMOVED.
	 */
	private MRI m_fromAttribute;

	private AttributeModelEvent(AttributeModel source, MRI attribute, Type type) {
		super(source);
		m_attribute = attribute;
		m_type = type;
	}
	
	/**
	 * For a change, getAttribute returns the new attribute and getFromAttribute returns the old
	 * one.
	 */
	private AttributeModelEvent(AttributeModel source, MRI fromAttribute, MRI toAttribute) {
		this(source, toAttribute, Type.CHANGED);
		m_fromAttribute = fromAttribute;
	}

	public MRI getAttribute() {
		return m_attribute;
	}
	
	public MRI getFromAttribute() {
		return m_fromAttribute;
	}

	public Type getType() {
		return m_type;
	}
}
