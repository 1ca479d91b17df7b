package com.lansatra.mc.rjmx.subscription;

import com.lansatra.mc.rjmx.IConnectionHandle;

/**
 * A value read for a subscribed MRI.
 */
public class MRIValueEvent {
	private final IConnectionHandle m_handle;
	private final MRI m_mri;
	private final long m_timestamp;
	private final Object m_value;

	public MRIValueEvent(IConnectionHandle handle, MRI mri, long timestamp, Object value) {
		m_handle = handle;
		m_mri = mri;
		m_timestamp = timestamp;
		m_value = value;
	}

	public Object getValue() {
		return m_value;
	}

	/**
	 * @return the server time of the read, in milliseconds
	 */
	public long getTimestamp() {
		return m_timestamp;
	}

	public MRI getSubscriptionAttribute() {
		return m_mri;
	}

	public IConnectionHandle getConnectionHandle() {
		return m_handle;
	}

	@Override
	public String toString() {
		return m_mri + "@" + m_timestamp + "=" + m_value; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
