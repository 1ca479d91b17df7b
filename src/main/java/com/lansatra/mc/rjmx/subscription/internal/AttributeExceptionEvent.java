package com.lansatra.mc.rjmx.subscription.internal;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValue;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;

/**
 * Tells that a subscribed MRI could not be read; its value is {@link MRIValue#UNAVAILABLE_VALUE}.
 */
public final class AttributeExceptionEvent extends MRIValueEvent {
	private final Exception m_exception;

	public AttributeExceptionEvent(IConnectionHandle handle, MRI mri, long timestamp, Exception exception) {
		super(handle, mri, timestamp, MRIValue.UNAVAILABLE_VALUE);
		m_exception = exception;
	}

	public Exception getException() {
		return m_exception;
	}
}
