/*
 * Builds child attribute nodes from an attribute's current value, so compound values can be
 * expanded in a tree. getChildren checks the value's runtime type and hands it to one builder per
 * compound kind: array, CompositeData, TabularData, Collection or Map. Each builder wraps the
 * elements as child attributes and returns them through PartitionedList.create.
 * ReadOnlyAttributeChild.getChildren calls back into getChildren, so each child can be expanded
 * the same way, one level per call.
 */
package com.lansatra.mc.rjmx.ui.attributes;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.services.IAttribute;
import com.lansatra.mc.rjmx.services.IReadOnlyAttribute;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.util.internal.PartitionedList;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.TabularData;

/**
 * Toolkit with utilities for creating subattributes.
 */
public final class AttributeChildToolkit {

	private AttributeChildToolkit() {
		// Hide constructor
	}

	/**
	 * The value is read again on every call, so the result reflects the parent's current value.
	 * The first matching type wins. A null or scalar value gives an empty list.
	 */
	public static Collection<?> getChildren(IReadOnlyAttribute parent) {
		Object value = parent.getValue();

		// If null we don't have a clue
		if (value == null) {
			return Collections.emptyList();
		}

		// Check known types
		if (value.getClass().isArray()) {
			return getArrayChildren(parent, value);
		} else if (value instanceof CompositeData) {
			return getCompositeChildren(parent, (CompositeData) value);
		} else if (value instanceof TabularData) {
			return getTabularChildren(parent, (TabularData) value);
		} else if (value instanceof Collection<?>) {
			return getCollectionChildren(parent, (Collection<?>) value);
		} else if (value instanceof Map<?, ?>) {
			return getMapChildren(parent, (Map<?, ?>) value);
		}

		// Value isn't from a compound type. Don't even bother to have subattributes
		return Collections.emptyList();
	}

	private static Collection<?> getArrayChildren(IReadOnlyAttribute parent,
			Object arrayValue) {
		// Reflection lets primitive arrays such as int[] be handled like Object[]. A zero length
		// gives an empty list.
		int length = Array.getLength(arrayValue);
		List<IReadOnlyAttribute> elements = new ArrayList<IReadOnlyAttribute>(length);
		for (int i = 0; i < length; i++) {
			elements.add(creatArrayChild(parent, i));
		}
		return PartitionedList.create(elements);
	}

	private static IReadOnlyAttribute creatArrayChild(IReadOnlyAttribute parent, int index) {
		// A writable parent gets a writable child, whose setValue stores the element in the
		// parent's array and then sets the whole array back on the parent.
		if (parent instanceof IAttribute) {
			return new IndexAttributeChild(parent, index);
		} else {
			return new ReadOnlyIndexedAttributeChild(parent, index);
		}
	}

	private static Collection<?> getCompositeChildren(
			IReadOnlyAttribute parent, CompositeData compositeDataValue) {
		// MRI-backed parents get MRI children that keep the parent's connection handle. Other
		// parents get keyed children named '#' plus the item key, so key "used" becomes "#used".
		if (parent instanceof ReadOnlyMRIAttribute) {
			return getMRICompositeChildren((ReadOnlyMRIAttribute) parent, compositeDataValue);
		} else {
			List<IReadOnlyAttribute> elements = new ArrayList<IReadOnlyAttribute>();
			CompositeType compositeType = compositeDataValue.getCompositeType();
			for (String key : compositeType.keySet()) {
				Object childValue = compositeDataValue.get(key);
				elements.add(new ReadOnlyKeyedAttributeChild(parent, new StringBuilder().append('#').append(key).toString(), childValue));
			}
			return PartitionedList.create(elements);
		}
	}

	private static Collection<?> getMRICompositeChildren(
			ReadOnlyMRIAttribute parent, CompositeData compositeDataValue) {
		IConnectionHandle handle = parent.getHandle();
		MRI baseMRI = parent.getMRI();
		List<IReadOnlyAttribute> elements = new ArrayList<IReadOnlyAttribute>();
		CompositeType compositeType = compositeDataValue.getCompositeType();
		for (String key : compositeType.keySet()) {
			// Each child's MRI is the parent's MRI extended by the composite item key.
			elements.add(new ReadOnlyMRIAttribute(handle, new MRI(baseMRI, key),
					compositeDataValue.get(key)));
		}
		return PartitionedList.create(elements);
	}

	private static Collection<?> getTabularChildren(IReadOnlyAttribute parent,
			TabularData tabularDataValue) {
		List<IReadOnlyAttribute> elements = new ArrayList<IReadOnlyAttribute>();
		int i = 0;
		// Rows that are not CompositeData are skipped. Because i only advances for kept rows,
		// indices stay contiguous from 0.
		for (Object value : tabularDataValue.values()) {
			if (value instanceof CompositeData) {
				elements.add(new ReadOnlyIndexedAttributeChild(parent, i++, value));
			}
		}
		return PartitionedList.create(elements);
	}

	private static Collection<?> getCollectionChildren(IReadOnlyAttribute parent,
			Collection<?> collectionValue) {
		List<IReadOnlyAttribute> elements = new ArrayList<IReadOnlyAttribute>(
				collectionValue.size());
		int i = 0;
		for (Object o : collectionValue) {
			// The index is the element's position in the collection's iteration order.
			elements.add(new ReadOnlyIndexedAttributeChild(parent, i++, o));
		}
		return PartitionedList.create(elements);
	}

	private static Collection<?> getMapChildren(IReadOnlyAttribute parent,
			Map<?, ?> mapValue) {
		List<IReadOnlyAttribute> elements = new ArrayList<IReadOnlyAttribute>();
		for (Map.Entry<?, ?> entry : mapValue.entrySet()) {
			// The entry key is the child's key. Its String.valueOf form becomes the child's
			// displayed name.
			elements.add(new ReadOnlyKeyedAttributeChild(parent, entry.getKey(),
					entry.getValue()));
		}
		return PartitionedList.create(elements);
	}
}
