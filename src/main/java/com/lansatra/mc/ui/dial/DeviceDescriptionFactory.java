package com.lansatra.mc.ui.dial;

import com.lansatra.mc.ui.model.fields.ByteField;
import com.lansatra.mc.ui.model.fields.Field;
import com.lansatra.mc.ui.model.fields.NormalizedScientificNotationField;
import com.lansatra.mc.ui.model.fields.NumberField;
import com.lansatra.mc.ui.model.fields.PercentageField;
import com.lansatra.mc.ui.model.fields.TimeSpanField;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The device descriptions of the value types a dial knows.
 */
public final class DeviceDescriptionFactory {
	public static final String SCIENTIFIC_NOTATION = "scientific.notation"; //$NON-NLS-1$

	private static final List<IDeviceDescription> DESCRIPTIONS = Collections.unmodifiableList(Arrays.asList(
			new DeviceDescription("percentage", Messages.DeviceDescription_PERCENTAGE, new PercentageField(0), 10, 1, 1), //$NON-NLS-1$
			createTimeSpanBackground("time.span.ms", 1000, Messages.DeviceDescription_TIME_SPAN_MS), //$NON-NLS-1$
			createTimeSpanBackground("time.span.s", 1, Messages.DeviceDescription_TIME_SPAN_S), //$NON-NLS-1$
			new DeviceDescription("small.number", Messages.DeviceDescription_SMALL_NUMBER, new NumberField(0), 10, 0, 1), //$NON-NLS-1$
			new DeviceDescription(SCIENTIFIC_NOTATION, Messages.DeviceDescription_SCIENTIFIC_NOTATION,
					new NormalizedScientificNotationField(0, 1), 10, 0, 1),
			new DeviceDescription("bytes", Messages.DeviceDescription_BYTES, new ByteField(0), 1024, 0, 1))); //$NON-NLS-1$

	private DeviceDescriptionFactory() {
	}

	/**
	 * @return the standard descriptions, unmodifiable
	 */
	public static List<IDeviceDescription> getDeviceDescriptions() {
		return DESCRIPTIONS;
	}

	/**
	 * @return the description for the value type, else the scientific notation one, else the first
	 */
	public static IDeviceDescription getDeviceDescription(String valueType, List<IDeviceDescription> descriptions) {
		IDeviceDescription fallback = descriptions.isEmpty() ? null : descriptions.get(0);
		for (IDeviceDescription description : descriptions) {
			if (description.getId().equals(valueType)) {
				return description;
			}
			if (description.getId().equals(SCIENTIFIC_NOTATION)) {
				fallback = description;
			}
		}
		return fallback;
	}

	/**
	 * A time span scale for values counted in units of which there are ticksPerSecond in a second.
	 */
	public static IDeviceDescription createTimeSpanBackground(String id, double ticksPerSecond, String name) {
		return new DeviceDescription(id, name, new TimeSpanField(0), 10, 0, 1000 / ticksPerSecond);
	}

	private static class DeviceDescription implements IDeviceDescription {
		private final String m_id;
		private final String m_name;
		private final Field m_field;
		private final double m_base;
		private final double m_minimumMax;
		private final double m_fieldFactor;

		/**
		 * @param base
		 *            the scale ends at 1, 2 or 5 times a power of ten times a power of base
		 * @param minimumMax
		 *            the scale never ends below this (0 for none)
		 * @param fieldFactor
		 *            converts a value to the unit the field formats
		 */
		DeviceDescription(String id, String name, Field field, double base, double minimumMax, double fieldFactor) {
			m_id = id;
			m_name = name;
			m_field = field;
			m_base = base;
			m_minimumMax = minimumMax;
			m_fieldFactor = fieldFactor;
		}

		public String getId() {
			return m_id;
		}

		public String getName() {
			return m_name;
		}

		public double getScaleMax(double highestValue) {
			double x = Math.max(highestValue, m_minimumMax);
			if (!(x > 0) || Double.isInfinite(x)) {
				return 1;
			}
			double unit = Math.pow(m_base, Math.floor(Math.log(x) / Math.log(m_base)));
			double mantissa = x / unit;
			double decade = Math.pow(10, Math.floor(Math.log10(mantissa)));
			for (int step : new int[] {1, 2, 5, 10}) {
				if (step * decade >= mantissa * (1 - 1e-9)) {
					return Math.min(step * decade, m_base) * unit;
				}
			}
			return m_base * unit;
		}

		public String format(double value) {
			return m_field.formatObject(Double.valueOf(value * m_fieldFactor));
		}
	}
}
