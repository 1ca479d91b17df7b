/*
 * Checks how attribute values are split into child nodes. Composite data gives one child per key,
 * while arrays, lists and maps give indexed or keyed children; a plain string gives none. Tabular
 * rows that are not composite data are skipped, and long arrays are grouped into nested ranges.
 * Writing an indexed child changes the element and passes the whole array back to a writable
 * parent.
 */
package com.lansatra.mc.rjmx.ui.attributes;

import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.common.IParent;
import com.lansatra.mc.rjmx.LocalJMXServer;
import com.lansatra.mc.rjmx.services.IAttribute;
import com.lansatra.mc.rjmx.services.IReadOnlyAttribute;
import com.lansatra.mc.rjmx.subscription.MRI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.junit.jupiter.api.Test;

class AttributeChildToolkitTest {
	private static final MRI HEAP = new MRI("attribute://java.lang:type=Memory/HeapMemoryUsage");

	private static CompositeData heap() throws Exception {
		// Reads the live heap usage composite, so its numbers vary between calls but its keys do
		// not.
		return (CompositeData) LocalJMXServer.getMBeanServer().getAttribute(HEAP.getObjectName(), HEAP.getDataPath());
	}

	private static List<IReadOnlyAttribute> children(Object parent) {
		return ((IParent<?>) parent).getChildren().stream().map(IReadOnlyAttribute.class::cast).toList();
	}

	/** Each child as "key=value" or "index=value". */
	private static String describe(Object parent) {
		// Keyed children print their key; any other child is taken as indexed and prints its
		// index.
		return children(parent).stream().map(c -> (c instanceof ReadOnlyKeyedAttributeChild k ? k.getKey()
				: ((ReadOnlyIndexedAttributeChild) c).getIndex()) + "=" + c.getValue()).toList().toString();
	}

	@Test
	void compoundValuesExpandIntoChildren() throws Exception {
		CompositeData heap = heap();
		// Child 3 of the heap composite is the "used" key, and its MRI extends the parent's path
		// with that key.
		assertEquals(new MRI(HEAP, "used"), ((ReadOnlyMRIAttribute) children(new ReadOnlyMRIAttribute(null, HEAP, heap)).get(3)).getMRI());

		Object[] value = {new int[] {4, 5}, List.of("a"), Map.of("k", 7L), heap, "leaf"};
		List<IReadOnlyAttribute> elements = children(new ReadOnlyMRIAttribute(null, HEAP, value));
		assertEquals(5, elements.size());
		// Children of a read-only attribute are not writable.
		assertFalse(elements.get(0) instanceof IAttribute);
		assertEquals("[0=4, 1=5]", describe(elements.get(0)));
		assertEquals("[0=a]", describe(elements.get(1)));
		assertEquals("[k=7]", describe(elements.get(2)));
		// Composite keys show with a leading '#' in key order; only committed is pinned to digits,
		// as the other values may vary.
		assertTrue(describe(elements.get(3)).matches("\\[#committed=\\d+, #init=.*, #max=.*, #used=.*\\]"));
		assertFalse(((IParent<?>) elements.get(4)).hasChildren());
	}

	@Test
	void indexChildWritesElementAndHandsArrayToWritableParent() {
		final int[] array = {1, 2, 3};
		final Object[] written = new Object[1];
		IAttribute parent = new IAttribute() {
			public Object getValue() {
				return array;
			}

			public void setValue(Object o) {
				written[0] = o;
			}
		};
		// Child 1 is the array's second element, which holds 2.
		IAttribute child = (IAttribute) new ArrayList<Object>(AttributeChildToolkit.getChildren(parent)).get(1);
		child.setValue(7);
		// After the element is set to 7, the same array object, not a copy, is written to the
		// parent.
		assertSame(array, written[0]);
		assertArrayEquals(new int[] {1, 7, 3}, array);
		assertEquals(7, child.getValue());
	}

	@Test
	void tabularRowsThatAreNotCompositeDataAreSkippedAndLongArraysPartitioned() throws Exception {
		final List<Object> rows = List.of(heap(), "no row", heap());
		TabularData table = (TabularData) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {TabularData.class}, (proxy, method, args) -> rows);
		List<IReadOnlyAttribute> kept = children(new ReadOnlyMRIAttribute(null, HEAP, table));
		assertEquals(2, kept.size());
		// The second kept row has index 1 although it sat at position 2, so indices count kept
		// rows only.
		assertEquals(1, ((ReadOnlyIndexedAttributeChild) kept.get(1)).getIndex());
		assertSame(rows.get(2), kept.get(1).getValue());

		List<?> nodes = new ArrayList<Object>(new ReadOnlyMRIAttribute(null, HEAP, new long[20001]).getChildren());
		// 20001 elements give two full ranges of 10000 and a last range holding only element
		// 20000.
		assertEquals("[[0..9999], [10000..19999], [20000..20000]]", nodes.toString());
		// A range of 10000 splits into ranges of 100; child 99 starts at 10000 + 99 × 100 = 19900.
		assertEquals("[19900..19999]", new ArrayList<Object>(((IParent<?>) nodes.get(1)).getChildren()).get(99).toString());
		// The last range holds one element, and a new long array is zero-filled.
		assertEquals("[20000=0]", describe(nodes.get(2)));
	}
}
