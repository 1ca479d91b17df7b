package com.lansatra.mc.rjmx.subscription.storage.internal;

import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;

import java.util.Iterator;

/**
 * A handle on the storage of an MRI: reads its values and tells its listener of new ones.
 */
public final class AttributeStorageHandle {
	private final DefaultAttributeStorageService m_service;
	private final MRI m_mri;
	private final BufferingAttributeStorage m_storage;
	private volatile IAttributeStorageListener m_listener;

	AttributeStorageHandle(DefaultAttributeStorageService service, MRI mri, BufferingAttributeStorage storage) {
		m_service = service;
		m_mri = mri;
		m_storage = storage;
		storage.addHandle(this);
	}

	/**
	 * @return the stored values, oldest first, as they are now
	 */
	public Iterator<MRIValueEvent> iterator() {
		return m_storage.getEvents().iterator();
	}

	public void setStorageListener(IAttributeStorageListener listener) {
		m_listener = listener;
	}

	/**
	 * Detaches this handle; the last one to go drops the storage.
	 */
	public void dispose() {
		m_listener = null;
		if (m_storage.removeHandle(this)) {
			m_service.dropStorage(m_mri, m_storage);
		}
	}

	void storageUpdated(AttributeStorageEventType type, MRIValueEvent event) {
		IAttributeStorageListener listener = m_listener;
		if (listener != null) {
			listener.storageUpdated(type, event);
		}
	}
}
