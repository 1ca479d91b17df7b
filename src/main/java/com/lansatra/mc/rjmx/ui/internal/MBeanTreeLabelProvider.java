/*
 * Gives the tree's elements their text and icon. Attributes and composite items show the last
 * segment of their data path, MBeans show their ordered key properties, and any other element
 * shows String.valueOf. Icons come from the plugin.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.IMRIMetaData;
import com.lansatra.mc.rjmx.subscription.MRIMetaDataToolkit;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;

import javax.management.ObjectName;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the elements of {@link MBeanTreeContentProvider}: domains, MBeans by their ordered key
 * properties, attributes and composite items by their last data path segment.
 */
public class MBeanTreeLabelProvider extends LabelProvider {

	public MBeanTreeLabelProvider(TreeViewer viewer) {
	}

	@Override
	public String getText(Object element) {
		if (element instanceof IMRIMetaData) {
			String path = ((IMRIMetaData) element).getMRI().getDataPath();
			// "HeapMemoryUsage/used" gives "used". A path without '/' has lastIndexOf -1, so the
			// whole path is shown.
			return path.substring(path.lastIndexOf('/') + 1);
		} else if (element instanceof ObjectName) {
			return MBeanPropertiesOrderer.getOrderedPropertyList((ObjectName) element);
		}
		return String.valueOf(element);
	}

	@Override
	public Image getImage(Object element) {
		String name;
		if (element instanceof IMRIMetaData) {
			// Attributes and composite items get the numerical or non-numerical icon, chosen by
			// MRIMetaDataToolkit.isNumerical.
			name = isNumerical(element) ? "numerical-attribute-16.png" : "non-numerical-attribute-16.png"; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (element instanceof ObjectName) {
			name = "mbean-16.png"; //$NON-NLS-1$
		} else {
			// Domains, groups and any other element get the folder icon.
			name = "folder-16.png"; //$NON-NLS-1$
		}
		return RJMXUIPlugin.getDefault().getImage(name);
	}

	protected static boolean isNumerical(Object element) {
		return element instanceof IMRIMetaData && MRIMetaDataToolkit.isNumerical((IMRIMetaData) element);
	}
}
