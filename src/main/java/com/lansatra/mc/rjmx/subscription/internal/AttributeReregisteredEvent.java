package com.lansatra.mc.rjmx.subscription.internal;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;

/**
 * The first value of a subscribed MRI that was unavailable.
 */
public final class AttributeReregisteredEvent extends MRIValueEvent {
	public AttributeReregisteredEvent(IConnectionHandle handle, MRI mri, long timestamp, Object value) {
		super(handle, mri, timestamp, value);
	}
}
