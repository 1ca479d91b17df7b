/*
 * Presents one attribute's recorded values as a greychart data series. The storage handle is
 * fetched lazily from the storage service the first time it is needed, and createIterator wraps
 * the handle's iterator in a MultiplierIterator using the current multiplier. dispose releases the
 * handle, and a later call fetches a fresh one. Equality and hash code depend only on the
 * attribute MRI.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.storage.internal.AttributeStorageHandle;
import com.lansatra.mc.rjmx.subscription.storage.internal.IAttributeStorageService;

import java.util.ArrayList;
import java.util.Iterator;

import se.hirt.greychart.data.DataChangeListener;
import se.hirt.greychart.data.DataSeries;
import se.hirt.greychart.data.ITimestampedData;

class AttributeDataSeries implements DataSeries<ITimestampedData> {

	private final IAttributeStorageService m_service;
	private final MRI m_attribute;

	/**
	 * Null until first requested and again after dispose; getHandle repopulates it on demand.
	 */
	private AttributeStorageHandle m_handle;
	/**
	 * Defaults to 0.0 until setMultiplier is called, and is read on each createIterator call, so a
	 * change affects only iterators created afterwards.
	 */
	private double m_multiplier;

	AttributeDataSeries(IAttributeStorageService service, MRI attribute) {
		m_service = service;
		m_attribute = attribute;
	}

	public void dispose() {
		if (m_handle != null) {
			m_handle.dispose();
			m_handle = null;
		}
	}

	/**
	 * If the storage service returns null, the field stays null and the next call asks the service
	 * again.
	 */
	AttributeStorageHandle getHandle() {
		if (m_handle == null) {
			m_handle = m_service.getAttributeStorage(m_attribute);
		}
		return m_handle;
	}

	public void addChangeListener(DataChangeListener listener) {
		// FIXME: Handle active subscription?
	}

	public void removeChangeListener(DataChangeListener listener) {
		// FIXME: Handle active listener?
	}

	public boolean hasData() {
		// FIXME: Hint if there is something.
		return true;
	}

	/**
	 * Called with no recording yet, it returns an empty iterator rather than null, so callers can
	 * iterate without checking.
	 */
	public Iterator<ITimestampedData> createIterator(long min, long max) {
		if (getHandle() == null) {
			// Have not started recording yet.
			return new ArrayList<ITimestampedData>(0).iterator();
		}
		// FIXME: Take min, max into account!
		return new MultiplierIterator(getHandle().iterator(), m_multiplier);
	}

	/**
	 * Gets the attribute descriptor.
	 * 
	 * @return currently established attribute descriptor without checking its reachability
	 */
	public MRI getAttributeDescriptor() {
		return m_attribute;
	}

	public void setMultiplier(double multiplier) {
		m_multiplier = multiplier;
	}

	@Override
	public int hashCode() {
		// Uses the attribute alone, consistent with equals, so two series for the same MRI with
		// different multipliers count as equal and collapse to one entry in a hash set.
		return m_attribute == null ? 0 : m_attribute.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AttributeDataSeries other = (AttributeDataSeries) obj;
		if (m_attribute == null) {
			if (other.m_attribute != null) {
				return false;
			}
		} else if (!m_attribute.equals(other.m_attribute)) {
			return false;
		}
		return true;
	}

}
