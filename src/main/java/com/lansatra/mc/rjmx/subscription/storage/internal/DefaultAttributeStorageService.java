/*
 * Links storages to the subscription service. The first setAttributeStorage for an MRI subscribes
 * one shared listener, which finds the MRI's storage and appends each event to it.
 * getAttributeStorage hands out handles on the same storage, and disposing the last handle calls
 * dropStorage, which removes the storage and unsubscribes. The storage map is guarded by this
 * object's monitor.
 */
package com.lansatra.mc.rjmx.subscription.storage.internal;

import com.lansatra.mc.rjmx.persistence.internal.PersistentDataAggregator;
import com.lansatra.mc.rjmx.subscription.IMRIValueListener;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;
import com.lansatra.mc.rjmx.subscription.internal.AttributeExceptionEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores each value the subscription service delivers for an MRI that has a storage; exception
 * events carry no value and are not stored.
 */
public final class DefaultAttributeStorageService implements IAttributeStorageService {
	private final ISubscriptionService m_subscriptionService;
	private final PersistentDataAggregator m_aggregator;
	private final Map<MRI, BufferingAttributeStorage> m_storages = new HashMap<MRI, BufferingAttributeStorage>();
	/**
	 * A single listener serves every MRI, which fits the subscription service keeping a given
	 * listener at most once per MRI.
	 */
	private final IMRIValueListener m_listener = new IMRIValueListener() {
		public void valueChanged(MRIValueEvent event) {
			BufferingAttributeStorage storage;
			synchronized (DefaultAttributeStorageService.this) {
				// The lookup is locked but the add is not, so notifying storage handles never
				// holds this service's lock.
				storage = m_storages.get(event.getSubscriptionAttribute());
			}
			// storage is null when it was dropped between the read and the delivery.
			if (storage != null && !(event instanceof AttributeExceptionEvent)) {
				storage.add(event);
			}
		}
	};

	public DefaultAttributeStorageService(ISubscriptionService subscriptionService) {
		m_subscriptionService = subscriptionService;
		// The aggregator is built on the same subscription service.
		m_aggregator = new PersistentDataAggregator(subscriptionService);
	}

	public synchronized AttributeStorageHandle getAttributeStorage(MRI mri) {
		BufferingAttributeStorage storage = m_storages.get(mri);
		// Each call makes a new handle that attaches itself to the shared storage.
		return storage == null ? null : new AttributeStorageHandle(this, mri, storage);
	}

	public synchronized void setAttributeStorage(MRI mri, BufferingAttributeStorage storage) {
		// Only the first storage for an MRI subscribes. A replacing storage reuses that
		// subscription, and the one it replaced gets no more values.
		if (m_storages.put(mri, storage) == null) {
			m_subscriptionService.addMRIValueListener(mri, m_listener);
		}
	}

	synchronized void dropStorage(MRI mri, BufferingAttributeStorage storage) {
		// The identity check stops a storage that was already replaced from removing its
		// successor's entry or subscription.
		if (m_storages.get(mri) == storage) {
			m_storages.remove(mri);
			m_subscriptionService.removeMRIValueListener(mri, m_listener);
		}
	}

	/**
	 * @return the aggregator that writes the values of bundles to files
	 */
	public PersistentDataAggregator getPersistentDataAggregator() {
		return m_aggregator;
	}
}
