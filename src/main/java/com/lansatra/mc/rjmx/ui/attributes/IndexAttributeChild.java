package com.lansatra.mc.rjmx.ui.attributes;

import com.lansatra.mc.rjmx.services.IAttribute;
import com.lansatra.mc.rjmx.services.IReadOnlyAttribute;

import java.lang.reflect.Array;

/**
 * Writable variant of {@link ReadOnlyIndexedAttributeChild}.
 */
public class IndexAttributeChild extends ReadOnlyIndexedAttributeChild implements
		IAttribute {

	/**
	 * Create child with set parent.
	 * 
	 * @param source
	 *            Source for this element
	 * @param index
	 *            Index
	 */
	public IndexAttributeChild(IReadOnlyAttribute source, int index) {
		super(source, index);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.lansatra.mc.rjmx.services.IAttribute#setValue(java.lang.Object)
	 */
	public void setValue(Object o) {
		// The element is written into the parent's array and the whole array is handed back to the
		// parent so the change takes effect; the cached value is refreshed only after that. The
		// cast holds because the toolkit creates this class only for IAttribute parents.
		Object array = getParent().getValue();
		Array.set(array, getIndex(), o);
		((IAttribute) getParent()).setValue(array);
		updateValue(o);
	}
}
