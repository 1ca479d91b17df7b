package com.lansatra.mc.rjmx.ui.attributes;

import com.lansatra.mc.rjmx.services.IAttributeInfo;
import com.lansatra.mc.rjmx.services.IReadOnlyAttribute;
import com.lansatra.mc.rjmx.util.internal.SimpleAttributeInfo;

/**
 * Represents a keyed sub attribute.
 */
public class ReadOnlyKeyedAttributeChild extends ReadOnlyAttributeChild {

	private final Object m_key;
	private final Object m_value;
	private final IAttributeInfo m_info;

	/**
	 * Creates a ReadOnly child to the attribute with a specific key. Used for
	 * compound types.
	 * 
	 * @param parent
	 *            The parent attribute.
	 * @param key
	 *            The key of the child.
	 * @param value
	 *            The value of the child.
	 */
	public ReadOnlyKeyedAttributeChild(IReadOnlyAttribute parent, Object key, Object value) {
		super(parent);
		m_key = key;
		m_value = value;
		// Must run after key and value are set. The name is the key's String form, so a null key
		// is named "null".
		m_info = createAttributeInfo();
	}

	private IAttributeInfo createAttributeInfo() {
		return new SimpleAttributeInfo(getName(), getType());
	}
	
	/**
	 * The type comes from the runtime value, with Object used for null values.
	 */
	private String getType() {
		Object o = getValue();
		if (o == null) {
			return Object.class.getName();
		}
		return o.getClass().getName();
	}

	private String getName() {
		return String.valueOf(getKey());
	}

	public Object getValue() {
		return m_value;
	}

	public IAttributeInfo getInfo() {
		return m_info;
	}

	/**
	 * @return The key of this child.
	 */
	public Object getKey() {
		return m_key;
	}

	/**
	 * Identity is parent plus key, matching hashCode; the value is not compared. Both methods call
	 * into the key, so they need a non-null key.
	 */
	public boolean equals(Object that) {
		if (that instanceof ReadOnlyKeyedAttributeChild) {
			ReadOnlyKeyedAttributeChild thatChild = (ReadOnlyKeyedAttributeChild) that;
			return this.getParent().equals(thatChild.getParent())
					&& getKey().equals(thatChild.getKey());
		}
		return false;
	}

	public int hashCode() {
		return this.getParent().hashCode() ^ getKey().hashCode();
	}
}
