package com.lansatra.mc.rjmx.subscription.storage.internal;

import com.lansatra.mc.rjmx.subscription.MRIValueEvent;

/**
 * Told of changes to an attribute storage, on the subscription thread.
 */
public interface IAttributeStorageListener {
	void storageUpdated(AttributeStorageEventType type, MRIValueEvent event);
}
