package com.lansatra.mc.rjmx.subscription.internal;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.MRI;

/**
 * Unit and multiplier of MRIs, kept in the meta data store.
 */
public final class AttributeToolkit {
	/**
	 * Meta data key of the unit: for example {@code bytes}, {@code ms}, {@code %}, {@code date}, {@code ticks}.
	 */
	public static final String KEY_UNIT = "unit"; //$NON-NLS-1$
	/**
	 * Meta data key of the multiplier, a number.
	 */
	public static final String KEY_MULTIPLIER = "multiplier"; //$NON-NLS-1$

	private AttributeToolkit() {
	}

	/**
	 * @return the stored unit, or null
	 */
	public static String getUnitString(IConnectionHandle handle, MRI mri) {
		Object unit = handle.getServiceOrDummy(IMRIMetaDataService.class).getMetaData(mri, KEY_UNIT);
		return unit == null ? null : unit.toString();
	}

	/**
	 * @return the stored multiplier, or null if none or not a number
	 */
	public static Double getMultiplier(IConnectionHandle handle, MRI mri) {
		Object multiplier = handle.getServiceOrDummy(IMRIMetaDataService.class).getMetaData(mri, KEY_MULTIPLIER);
		if (multiplier != null) {
			try {
				return Double.valueOf(multiplier.toString());
			} catch (NumberFormatException e) {
				// not a number: no multiplier
			}
		}
		return null;
	}
}
