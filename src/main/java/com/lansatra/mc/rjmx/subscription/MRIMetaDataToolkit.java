package com.lansatra.mc.rjmx.subscription;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.internal.MRIMetaData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;

/**
 * Static helpers for MRI meta data. A null meta data (from a dummy service) is neither writable,
 * composite nor numerical.
 */
public final class MRIMetaDataToolkit {
	private static final Set<String> NUMERICAL_TYPES = new HashSet<String>(Arrays.asList("byte", "short", "int", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"long", "float", "double", Byte.class.getName(), Short.class.getName(), Integer.class.getName(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Long.class.getName(), Float.class.getName(), Double.class.getName()));

	private MRIMetaDataToolkit() {
	}

	public static boolean isWritable(IMRIMetaData info) {
		return info != null && info.isWritable();
	}

	public static boolean isComposite(IMRIMetaData info) {
		return info != null && CompositeData.class.getName().equals(info.getValueType());
	}

	public static boolean isNumerical(IMRIMetaData info) {
		return info != null && NUMERICAL_TYPES.contains(info.getValueType());
	}

	/**
	 * @return the meta data of the items of a composite, sorted by key; empty if their type is not known
	 */
	public static IMRIMetaData[] getCompositeChildren(IConnectionHandle handle, IMRIMetaData info) {
		if (!(info instanceof MRIMetaData) || !(((MRIMetaData) info).getOpenType() instanceof CompositeType)) {
			return new IMRIMetaData[0];
		}
		IMRIMetaDataService service = handle.getServiceOrDummy(IMRIMetaDataService.class);
		Set<String> keys = new TreeSet<String>(((CompositeType) ((MRIMetaData) info).getOpenType()).keySet());
		IMRIMetaData[] children = new IMRIMetaData[keys.size()];
		int i = 0;
		for (String key : keys) {
			children[i++] = service.getMetaData(new MRI(info.getMRI(), key));
		}
		return children;
	}

	/**
	 * @return a readable name of the MRI: its data path
	 */
	public static String getDisplayName(IConnectionHandle handle, MRI mri) {
		return mri.getDataPath();
	}
}
