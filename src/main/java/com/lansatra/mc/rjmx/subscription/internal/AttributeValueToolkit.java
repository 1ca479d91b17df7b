package com.lansatra.mc.rjmx.subscription.internal;

import com.lansatra.mc.rjmx.subscription.MRI;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.OperationsException;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeData;

/**
 * Reads and writes the values of MRIs.
 */
public final class AttributeValueToolkit {
	private AttributeValueToolkit() {
	}

	/**
	 * @return the attribute name followed by the composite item keys
	 */
	static String[] getPath(MRI mri) {
		return mri.getDataPath().split("/"); //$NON-NLS-1$
	}

	/**
	 * Reads the attribute and, for a composite item, walks the data path through {@link CompositeData#get}.
	 */
	public static Object getAttribute(MBeanServerConnection connection, MRI mri) throws JMException, IOException {
		String[] path = getPath(mri);
		Object value = connection.getAttribute(mri.getObjectName(), path[0]);
		for (int i = 1; i < path.length; i++) {
			if (!(value instanceof CompositeData) || !((CompositeData) value).containsKey(path[i])) {
				throw new AttributeNotFoundException("No composite item " + path[i] + " in " + mri); //$NON-NLS-1$ //$NON-NLS-2$
			}
			value = ((CompositeData) value).get(path[i]);
		}
		return value;
	}

	/**
	 * Sets an attribute. A composite item cannot be set; the server answers that it has no such attribute.
	 */
	public static void setAttribute(MBeanServerConnection connection, MRI mri, Object value)
			throws OperationsException, MBeanException, ReflectionException, IOException {
		connection.setAttribute(mri.getObjectName(), new Attribute(mri.getDataPath(), value));
	}
}
