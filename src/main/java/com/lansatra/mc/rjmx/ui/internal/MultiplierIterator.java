package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.MRIValueEvent;

import java.util.Iterator;

import se.hirt.greychart.data.ITimestampedData;

/**
 * Gives each stored event as chart data with its value scaled by the multiplier.
 */
public class MultiplierIterator implements Iterator<ITimestampedData> {
	private final Iterator<MRIValueEvent> m_events;
	private final double m_multiplier;

	public MultiplierIterator(Iterator<MRIValueEvent> events, double multiplier) {
		m_events = events;
		m_multiplier = multiplier;
	}

	public boolean hasNext() {
		return m_events.hasNext();
	}

	public ITimestampedData next() {
		return EventWrapper.create(m_events.next(), m_multiplier);
	}
}
