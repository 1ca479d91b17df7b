package com.lansatra.mc.rjmx.ui.attributes;

import com.lansatra.mc.rjmx.services.IAttributeInfo;
import com.lansatra.mc.rjmx.services.IReadOnlyAttribute;
import com.lansatra.mc.rjmx.util.internal.SimpleAttributeInfo;

import java.lang.reflect.Array;

/**
 * Indexed child.
 */
public class ReadOnlyIndexedAttributeChild extends ReadOnlyAttributeChild
		implements Comparable<ReadOnlyIndexedAttributeChild> {

	private final int m_index;
	private Object m_value;
	private final IAttributeInfo m_info;

	/**
	 * Creates a ReadOnly child to the attribute at a specific index. Used for
	 * compound types.
	 * 
	 * @param parent
	 *            The parent attribute.
	 * @param index
	 *            The index of the child.
	 */
	public ReadOnlyIndexedAttributeChild(IReadOnlyAttribute parent, int index) {
		// The element is read at construction, so the parent's value must be a non-null array and
		// the index must be in range, or Array.get throws.
		this(parent, index, Array.get(parent.getValue(), index));
	}

	/**
	 * Creates a ReadOnly child to the attribute at a specific index. Used for
	 * compound types.
	 * 
	 * @param parent
	 *            The parent attribute.
	 * @param index
	 *            The index of this.
	 * @param value
	 *            The value of this attribute.
	 */
	public ReadOnlyIndexedAttributeChild(IReadOnlyAttribute parent, int index, Object value) {
		super(parent);
		m_index = index;
		m_value = value;
		// Must run after index and value are set, because name and type derive from them. A later
		// updateValue does not change the stored info.
		m_info = createAttributeInfo();
	}

	private IAttributeInfo createAttributeInfo() {
		return new SimpleAttributeInfo(getName(), getType());
	}

	/**
	 * For primitive arrays this reports the component type, e.g. "int" rather than the boxed
	 * "java.lang.Integer". A null element falls back to the array component type, or to Object for
	 * non-array parents such as lists.
	 */
	private String getType() {
		Class<? extends Object> parentClass = getParent().getValue().getClass();
		if (parentClass.isArray() && parentClass.getComponentType().isPrimitive()) {
			return parentClass.getComponentType().getName();
		}

		Object o = getValue();
		if (o == null) {
			if(parentClass.isArray()) {
				return parentClass.getComponentType().getName();
			}
			return Object.class.getName();
		}
		return o.getClass().getName();
	}

	/**
	 * E.g. index 3 gives "[3]".
	 */
	private String getName() {
		return new StringBuilder().append('[').append(String.valueOf(m_index)).append(']')
				.toString();
	}

	public Object getValue() {
		return m_value;
	}

	/**
	 * Updates the local value. To be used by subclasses.
	 * 
	 * @param value
	 *            The new value.
	 */
	protected void updateValue(Object value) {
		m_value = value;
	}

	public IAttributeInfo getInfo() {
		return m_info;
	}

	/**
	 * @return The index of this child.
	 */
	public int getIndex() {
		return m_index;
	}

	/**
	 * Identity is parent plus index. The value is not compared, so a child stays equal to itself
	 * after its value changes.
	 */
	public boolean equals(Object that) {
		if (that instanceof ReadOnlyIndexedAttributeChild) {
			ReadOnlyIndexedAttributeChild thatChild = (ReadOnlyIndexedAttributeChild) that;
			return this.getParent().equals(thatChild.getParent()) && getIndex() == thatChild.getIndex() ? true
					: false;
		}
		return false;
	}

	public int hashCode() {
		return this.getParent().hashCode() ^ getIndex();
	}

	public int compareTo(ReadOnlyIndexedAttributeChild o) {
		return this.m_index - o.m_index;
	}
}
