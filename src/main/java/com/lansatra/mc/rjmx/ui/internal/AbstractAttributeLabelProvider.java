/*
 * Supplies fonts and foreground colours for attribute table rows, where each element is either an
 * MRI or its IMRIMetaData. In the first column, writable attributes get a bold font. An attribute
 * that the subscription service reports as unavailable gets a grey foreground. That SWT colour is
 * created on first need and released by dispose. The metadata and subscription services are
 * fetched once from the connection handle in the constructor. Text, images and background return
 * null, and the listener methods do nothing.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.IMRIMetaData;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIMetaDataToolkit;
import com.lansatra.mc.ui.UIPlugin;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

public class AbstractAttributeLabelProvider implements ITableLabelProvider,
		ITableFontProvider, ITableColorProvider {

	/**
	 * Owned by this provider. It is null until an unavailable attribute is first painted, and null
	 * again after dispose.
	 */
	private Color greyedOutColor;
	private final IMRIMetaDataService attributeInfoManager;
	private final ISubscriptionService attributeSubscriptionService;
	private final IConnectionHandle connectionHandle;

	public AbstractAttributeLabelProvider(Table table,
			IConnectionHandle aConnectionHandle) {
		connectionHandle = aConnectionHandle;
		attributeInfoManager = connectionHandle
				.getServiceOrDummy(IMRIMetaDataService.class);
		attributeSubscriptionService = connectionHandle
				.getServiceOrDummy(ISubscriptionService.class);
	}
	
	@Override
	public void dispose() {
    	// Nulling the field after disposal lets getForeground build a fresh colour if the provider
    	// is painted again.
    	if(greyedOutColor != null) {
    		greyedOutColor.dispose();
    		greyedOutColor = null;
    	}
	}

	public Font getFont(Object element, int colNum) {
		IMRIMetaData attributeInfo;
		// Elements are either metadata or an MRI; any other type fails the MRI cast.
		if (element instanceof IMRIMetaData) {
			attributeInfo = (IMRIMetaData) element;
		} else {
			attributeInfo = attributeInfoManager
					.getMetaData((MRI) element);
		}
		// Bold applies only to column 0. Every other column, and non-writable attributes, fall
		// through to the normal font.
		if (colNum == 0) {
			if (MRIMetaDataToolkit.isWritable(attributeInfo)) {
				return UIPlugin.getDefault().getFontColorToolkit()
						.getBoldTableFont();
			}
		}
		return UIPlugin.getDefault().getFontColorToolkit().getNormalTableFont();
	}

	public Color getBackground(Object element, int columnIndex) {
		return null;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		return null;
	}

	public Color getForeground(Object element, int columnIndex) {
		MRI attributeDescriptor;
		// This mirrors getFont the other way round: metadata is reduced to its MRI, so both
		// element kinds reach the same unavailability check.
		if (element instanceof MRI) {
			attributeDescriptor = (MRI) element;
		} else {
			attributeDescriptor = ((IMRIMetaData) element)
					.getMRI();
		}

		if (getAttributeSubscriptionService().isMRIUnavailable(
				attributeDescriptor)) {
			if(greyedOutColor == null) {
				// Display.getCurrent returns the calling thread's display, so this must run on the
				// UI thread. The AWT colour's red, green and blue are copied into an SWT colour.
				java.awt.Color c = GraphSettingRegistry.getGreyedOutAWTColor();
				greyedOutColor = new Color(Display.getCurrent(),c.getRed(), c.getGreen(), c.getBlue());
			}
			return greyedOutColor;
		} else {
			// A null foreground tells the JFace viewer to use its default colour.
			return null;
		}
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	protected ISubscriptionService getAttributeSubscriptionService() {
		return attributeSubscriptionService;
	}

	protected IConnectionHandle getConnectionHandle() {
		return connectionHandle;
	}

}
