package com.lansatra.mc.rjmx.subscription.internal;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValue;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;

/**
 * Tells that a subscribed MRI could not be read; its value is {@link MRIValue#UNAVAILABLE_VALUE}.
 */
public final class AttributeExceptionEvent extends MRIValueEvent {
	public AttributeExceptionEvent(IConnectionHandle handle, MRI mri, long timestamp) {
		super(handle, mri, timestamp, MRIValue.UNAVAILABLE_VALUE);
	}
}
