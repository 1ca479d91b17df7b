package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.IMRIMetaData;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Labels an MBean tree with three columns: name, multiplier and colour thumbnail; the last two
 * only for numerical attributes, from the graph settings.
 */
public class AttributeLabelProvider extends MBeanTreeLabelProvider implements ITableLabelProvider {
	private final GraphSettingRegistry m_registry;

	public AttributeLabelProvider(TreeViewer viewer, GraphSettingRegistry registry) {
		super(viewer);
		m_registry = registry;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return getImage(element);
		}
		return columnIndex == 2 && isNumerical(element) ? m_registry.getColorThumbnail(((IMRIMetaData) element)
				.getMRI()) : null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return getText(element);
		}
		return columnIndex == 1 && isNumerical(element) ? String.valueOf(m_registry.getMultiplier(((IMRIMetaData) element)
				.getMRI())) : ""; //$NON-NLS-1$
	}
}
