package com.lansatra.mc.rjmx.ui.attributes;

import com.lansatra.mc.common.IParent;
import com.lansatra.mc.rjmx.services.IReadOnlyAttribute;

import java.util.Collection;

/**
 * Represents the child to an {@link IReadOnlyAttribute}.
 */
public abstract class ReadOnlyAttributeChild implements IReadOnlyAttribute,
		IParent<Object> {

	private final IReadOnlyAttribute m_parent;

	/**
	 * Create with set parent.
	 * 
	 * @param parent
	 *            parent of this element
	 */
	public ReadOnlyAttributeChild(IReadOnlyAttribute parent) {
		m_parent = parent;
	}

	/**
	 * @return The parent of this element.
	 */
	public IReadOnlyAttribute getParent() {
		return m_parent;
	}
	/**
	 * {@inheritDoc}
	 * 
	 * @see com.lansatra.mc.common.IParent#hasChildren()
	 */
	public boolean hasChildren() {
		// Builds the full child list just to test emptiness.
		if(getChildren().size() > 0 ) {
			return true;
		}
		return false;
	}
	/**
	 * {@inheritDoc}
	 * 
	 * @see com.lansatra.mc.common.IParent#getChildren()
	 */
	public Collection<?> getChildren() {
		// Nothing is cached: each call builds new child objects from this child's current value.
		return AttributeChildToolkit.getChildren(this);
	}
}
