package com.lansatra.mc.ui.model.fields;

/**
 * A field showing a number of ticks as a time span, once the number of ticks per second is known;
 * until then, or where it is not a positive number, the plain number of ticks.
 */
public class TicksFields extends Field {
	private volatile double m_ticksPerSecond = Double.NaN;

	public TicksFields(int index) {
		super(index);
	}

	public void setTickPerSecond(double ticksPerSecond) {
		m_ticksPerSecond = ticksPerSecond;
	}

	/**
	 * @return the ticks per second, NaN until set
	 */
	public double getTicksPerSecond() {
		return m_ticksPerSecond;
	}

	@Override
	public String formatObject(Object object) {
		if (!(object instanceof Number)) {
			return defaultFormat(object);
		}
		double ticksPerSecond = m_ticksPerSecond;
		if (ticksPerSecond > 0 && !Double.isInfinite(ticksPerSecond)) {
			return TimeSpanField.formatMillis(((Number) object).doubleValue() * 1000 / ticksPerSecond);
		}
		return NumberField.formatNumber((Number) object);
	}
}
