package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.MRI;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;

/**
 * Orders the key properties of MBean names the way people read them: type first, then name, then
 * the others in the order the name gives them (commas in quoted values kept).
 */
public final class MBeanPropertiesOrderer {
	private static final String[] FIRST_KEYS = { "type", "name" }; //$NON-NLS-1$ //$NON-NLS-2$

	private MBeanPropertiesOrderer() {
	}

	/**
	 * @return e.g. "type=MemoryPool,name=Eden Space"
	 */
	public static String getOrderedPropertyList(ObjectName name) {
		List<String> properties = new ArrayList<String>();
		for (String key : FIRST_KEYS) {
			if (name.getKeyProperty(key) != null) {
				properties.add(key + '=' + name.getKeyProperty(key));
			}
		}
		for (String property : name.getKeyPropertyListString().split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) { //$NON-NLS-1$
			if (!properties.contains(property)) {
				properties.add(property);
			}
		}
		return String.join(",", properties); //$NON-NLS-1$
	}

	/**
	 * @return e.g. "java.lang:type=Memory/HeapMemoryUsage/used"
	 */
	public static String getAttributePath(MRI attribute) {
		ObjectName name = attribute.getObjectName();
		return name.getDomain() + ':' + getOrderedPropertyList(name) + '/' + attribute.getDataPath();
	}
}
