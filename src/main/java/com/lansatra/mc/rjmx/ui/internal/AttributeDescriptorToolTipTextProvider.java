/*
 * Builds the tooltip text for an attribute MRI in the form "display name: value (type, path)". The
 * value is the last value seen by the subscription service, or it is supplied by the caller.
 * Numbers are formatted with NumberField and other values with StringToolkit. The value type is
 * looked up from metadata only while the connection is up; otherwise a fixed disconnected message
 * takes its place.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.string.StringToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIMetaDataToolkit;
import com.lansatra.mc.ui.misc.IToolTipTextProvider;
import com.lansatra.mc.ui.model.fields.NumberField;

public class AttributeDescriptorToolTipTextProvider implements IToolTipTextProvider {
	private final IConnectionHandle connectionHandle;
	
	public AttributeDescriptorToolTipTextProvider(IConnectionHandle connectionHandle) {
		this.connectionHandle = connectionHandle;
	}
		
	/**
	 * The object must be an MRI; anything else makes the cast throw ClassCastException.
	 */
	public String getToolTipText(Object obj) {
		return getAttributeDescriptorToolTipText((MRI)obj);
	}
	
	/**
	 * Any null along the chain, for example when no event has been received yet, is caught as a
	 * NullPointerException and leaves the value null, which is then rendered by StringToolkit.
	 */
	public String getAttributeDescriptorToolTipText(MRI attribute) {
		Object value = null;
		try {
			value = connectionHandle.getServiceOrDummy(ISubscriptionService.class).getLastMRIValueEvent(attribute).getValue();
		} catch (NullPointerException e) {		
		}
		return getAttributeDescriptorToolTipText(attribute, value);
	}
	
	public String getAttributeDescriptorToolTipText(MRI attribute, Object value) {
		StringBuffer toolTipText = new StringBuffer();
		toolTipText.append(MRIMetaDataToolkit.getDisplayName(connectionHandle, attribute));
		toolTipText.append(": ");
		// A Number goes through NumberField formatting so it matches numeric fields elsewhere;
		// null and all other values use StringToolkit.toString.
		if (value instanceof Number) {
			toolTipText.append(NumberField.formatNumber((Number)value));
		} else {
			toolTipText.append(StringToolkit.toString(value));
		}
		toolTipText.append(" (");
		// Metadata is queried only while connected, so a disconnected handle shows the fixed
		// message in the type slot instead.
		if (connectionHandle.isConnected()) {
			toolTipText.append(connectionHandle.getServiceOrDummy(IMRIMetaDataService.class).getMetaData(attribute).getValueType());
		} else {
			toolTipText.append(Messages.AttributeDescriptorToolTipTextProvider_ATTRIBUTE_DESCRIPTOR_DISCONNECTED_TYPE);			
		}
		toolTipText.append(", ");
		toolTipText.append(MBeanPropertiesOrderer.getAttributePath(attribute));
		toolTipText.append(")");
		return toolTipText.toString();
	}
}
