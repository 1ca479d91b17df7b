package com.lansatra.mc.rjmx.ui.attributes;

import com.lansatra.mc.common.IParent;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.services.IReadOnlyAttribute;
import com.lansatra.mc.rjmx.subscription.MRI;

import java.util.Collection;

/**
 * The value of an attribute of a connection, named by its MRI. Its composite items become MRI
 * attributes too.
 */
public class ReadOnlyMRIAttribute implements IReadOnlyAttribute, IParent<Object> {

	private final IConnectionHandle m_handle;
	private final MRI m_mri;
	private final Object m_value;

	public ReadOnlyMRIAttribute(IConnectionHandle handle, MRI mri, Object value) {
		m_handle = handle;
		m_mri = mri;
		m_value = value;
	}

	public IConnectionHandle getHandle() {
		return m_handle;
	}

	public MRI getMRI() {
		return m_mri;
	}

	public Object getValue() {
		return m_value;
	}

	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	public Collection<?> getChildren() {
		return AttributeChildToolkit.getChildren(this);
	}

	/**
	 * Identity is handle plus MRI, so children built again from the same parent stay equal.
	 */
	public boolean equals(Object that) {
		if (that instanceof ReadOnlyMRIAttribute) {
			ReadOnlyMRIAttribute thatAttribute = (ReadOnlyMRIAttribute) that;
			return m_handle == thatAttribute.m_handle && m_mri.equals(thatAttribute.m_mri);
		}
		return false;
	}

	public int hashCode() {
		return m_mri.hashCode();
	}
}
