/*
 * Holds a bounded first-in first-out buffer of value events for one MRI and passes each new event
 * to the attached handles. The deque is guarded by its own monitor. The copy-on-write handle list
 * lets notification run without that lock while handles come and go.
 */
package com.lansatra.mc.rjmx.subscription.storage.internal;

import com.lansatra.mc.rjmx.subscription.MRIValueEvent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the newest values of an MRI, at most a given number.
 */
public final class BufferingAttributeStorage {
	private final int m_max;
	private final ArrayDeque<MRIValueEvent> m_events = new ArrayDeque<MRIValueEvent>();
	private final List<AttributeStorageHandle> m_handles = new CopyOnWriteArrayList<AttributeStorageHandle>();

	public BufferingAttributeStorage(int max) {
		m_max = max;
	}

	void add(MRIValueEvent event) {
		synchronized (m_events) {
			// With m_max 3 and three events held, adding a fourth removes the oldest, so the
			// newest three remain.
			if (m_events.size() >= m_max) {
				m_events.removeFirst();
			}
			m_events.addLast(event);
		}
		// Handles are notified after the lock is released, so a listener that reads getEvents does
		// not hold up other adders.
		for (AttributeStorageHandle handle : m_handles) {
			handle.storageUpdated(AttributeStorageEventType.VALUE_ADDED, event);
		}
	}

	List<MRIValueEvent> getEvents() {
		synchronized (m_events) {
			return new ArrayList<MRIValueEvent>(m_events);
		}
	}

	void addHandle(AttributeStorageHandle handle) {
		m_handles.add(handle);
	}

	/**
	 * @return true if this was the last handle
	 */
	boolean removeHandle(AttributeStorageHandle handle) {
		// True only when this call removed the handle and none remain; removing the same handle
		// twice gives false the second time.
		return m_handles.remove(handle) && m_handles.isEmpty();
	}
}
