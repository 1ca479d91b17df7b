package com.lansatra.mc.rjmx.util.internal;

import com.lansatra.mc.common.IParent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A run of consecutive elements of a long list, shown as one tree node, so that a tree never shows
 * more than {@value #MAX_ELEMENTS} rows at one level.
 */
public final class PartitionedList<T> implements IParent<Object> {
	private static final int MAX_ELEMENTS = 100;

	private final List<T> m_elements;
	private final int m_offset;

	private PartitionedList(List<T> elements, int offset) {
		m_elements = elements;
		m_offset = offset;
	}

	/**
	 * @return the list itself when it has at most {@value #MAX_ELEMENTS} elements, else at most
	 *         that many partitions of it, each of a power of {@value #MAX_ELEMENTS} elements (the
	 *         last may be shorter)
	 */
	public static <T> Collection<?> create(List<T> list) {
		return create(list, 0);
	}

	private static <T> Collection<?> create(List<T> list, int offset) {
		int size = list.size();
		if (size <= MAX_ELEMENTS) {
			return list;
		}
		int partitionSize = MAX_ELEMENTS;
		while ((size + partitionSize - 1) / partitionSize > MAX_ELEMENTS) {
			partitionSize *= MAX_ELEMENTS;
		}
		List<PartitionedList<T>> partitions = new ArrayList<PartitionedList<T>>();
		for (int i = 0; i < size; i += partitionSize) {
			partitions.add(new PartitionedList<T>(list.subList(i, Math.min(size, i + partitionSize)), offset + i));
		}
		return partitions;
	}

	public boolean hasChildren() {
		return true;
	}

	public Collection<?> getChildren() {
		return create(m_elements, m_offset);
	}

	/**
	 * E.g. "[100..199]" for the second partition of hundred.
	 */
	public String toString() {
		return "[" + m_offset + ".." + (m_offset + m_elements.size() - 1) + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
