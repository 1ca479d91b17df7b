package com.lansatra.mc.rjmx.subscription;

/**
 * Markers for values.
 */
public final class MRIValue {
	/**
	 * The value of an MRI that could not be read.
	 */
	public static final Object UNAVAILABLE_VALUE = new Object() {
		@Override
		public String toString() {
			return "N/A"; //$NON-NLS-1$
		}
	};

	private MRIValue() {
	}
}
