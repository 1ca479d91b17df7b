/*
 * Adapts an MRIValueEvent to a timestamped chart point: x is the event timestamp, y is the value
 * scaled by a multiplier, and the event itself stays reachable.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.MRIValueEvent;

import se.hirt.greychart.data.ITimestampedData;

public final class EventWrapper implements ITimestampedData {
	private final MRIValueEvent m_event;
	private final Long m_x;
	private final Number m_y;

	private EventWrapper(MRIValueEvent event, double multiplier) {
		m_event = event;
		m_x = event.getTimestamp();
		// A null value gives a null y; any other value must be a Number. Example: 50 with
		// multiplier 0.5 gives 25.0.
		if (event.getValue() != null) {
			m_y = (((Number) event.getValue()).doubleValue()) * multiplier;
		} else {
			m_y = null;
		}
	}

	public Long getX() {
		return m_x;
	}

	public Number getY() {
		return m_y;
	}

	public MRIValueEvent getEvent() {
		return m_event;
	}

	public static EventWrapper create(MRIValueEvent event, double multiplier) {
		return new EventWrapper(event, multiplier);
	}
}
