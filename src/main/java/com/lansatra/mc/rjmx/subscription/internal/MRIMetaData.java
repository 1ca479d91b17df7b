package com.lansatra.mc.rjmx.subscription.internal;

import com.lansatra.mc.rjmx.subscription.IMRIMetaData;
import com.lansatra.mc.rjmx.subscription.MRI;

import javax.management.openmbean.OpenType;

/**
 * Meta data of an MRI as the server describes it.
 */
public final class MRIMetaData implements IMRIMetaData {
	private final MRI m_mri;
	private final String m_valueType;
	private final boolean m_writable;
	private final OpenType<?> m_openType;

	MRIMetaData(MRI mri, String valueType, boolean writable, OpenType<?> openType) {
		m_mri = mri;
		m_valueType = valueType;
		m_writable = writable;
		m_openType = openType;
	}

	public MRI getMRI() {
		return m_mri;
	}

	public String getValueType() {
		return m_valueType;
	}

	public boolean isWritable() {
		return m_writable;
	}

	/**
	 * @return the open type of the value, or null if the server gives none
	 */
	public OpenType<?> getOpenType() {
		return m_openType;
	}
}
