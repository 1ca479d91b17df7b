/*
 * Extends the inherited dial configuration page with a row for choosing the monitored attribute,
 * and keeps three attribute references: the one saved by store, the one currently picked, and the
 * one the page started with. createControl builds the selector row and the inherited rows, then
 * calls load and update. Picking a different attribute in the selector dialog copies that
 * attribute's metadata-based defaults into the shared configuration and reloads the widgets.
 * Validation rejects an empty choice, or an attribute already used by another dial unless it is
 * the starting one. Static helpers read dial colors and numbers from the connection's metadata
 * service and fall back to given defaults.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIMetaDataToolkit;
import com.lansatra.mc.rjmx.subscription.internal.AttributeToolkit;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.ui.dial.DialConfiguration;
import com.lansatra.mc.ui.dial.DialConfigurationPage;
import com.lansatra.mc.ui.dial.IDeviceDescription;
import com.lansatra.mc.ui.misc.ColorConstants;
import com.lansatra.mc.ui.misc.MCColor;

import java.util.List;
import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
class AttributeDialConfigurationPage extends DialConfigurationPage {
	private final IConnectionHandle m_handle;
	/**
	 * Attribute returned by getAttribute; after construction it changes only when store copies the
	 * current choice into it.
	 */
	private MRI m_attribute;
	/**
	 * Attribute picked in the page but not yet stored; it is null when the page starts without an
	 * attribute, and validation fails until one is picked.
	 */
	private MRI m_currentSelected;
	/**
	 * Starting attribute; choosing it again is never reported as a duplicate, even when it appears
	 * in m_currentAttributes.
	 */
	private final MRI m_originalSelected;
	/**
	 * Attributes already used by other dials, used for the duplicate check and as expanded
	 * suggestions in the selector; it stays null with the four-argument constructor, which turns
	 * the duplicate check off.
	 */
	private MRI[] m_currentAttributes;
	private Text m_attributeText;

	public AttributeDialConfigurationPage(IConnectionHandle handle, DialConfiguration config,
			MRI attribute, List<IDeviceDescription> deviceDescriptions) {
		super(config, deviceDescriptions);
		m_handle = handle;
		m_attribute = attribute;
		m_currentSelected = attribute;
		m_originalSelected = attribute;
	}

	public AttributeDialConfigurationPage(IConnectionHandle handle, DialConfiguration config,
			MRI attribute, List<IDeviceDescription> deviceDescriptions, final MRI[] currentAttributes) {
		this(handle, config, attribute, deviceDescriptions);
		m_currentAttributes = currentAttributes;
	}
	
	/**
	 * Used for a new dial: no attribute yet, so the page starts from the empty configuration and
	 * the device descriptions built for the handle.
	 */
	public AttributeDialConfigurationPage(final IConnectionHandle handle, final MRI[] currentAttributes) {
		this(handle, createEmptyDialConfiguration(), null, AttributeDial.createDeviceDescriptions(handle), currentAttributes);
	}

	@Override
	public void createControl(Composite parent) {
		int columns = 3;
		// The selector row is created first, so the attribute is the top row of the three-column
		// grid.
		createAttributeSelector(parent, columns);
		createType(parent, columns);
		createTitle(parent, columns);
		createMultiplier(parent, columns);
		createGradientBegin(parent, columns);
		createGradientEnd(parent, columns);
		createWatermark(parent, columns);
		createColors(parent);
		setControl(parent);
		GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		parent.setLayout(layout);
		// load writes into m_attributeText, so it must run after createAttributeSelector has
		// created that field.
		load();
		update();
	}
	
	/**
	 * @see DialConfigurationPage#validates()
	 */
	@Override
	protected boolean validates() {
		boolean validates = super.validates();
		if (validates) {
			// These checks run only when the inherited checks pass, so the inherited error message
			// is not overwritten.
			if (m_currentSelected == null) {
				setMessage(Messages.AttributeDialSectionPart_SELECT_AN_ATTRIVUTE_ERROR_TEXT,
						ERROR);
				return false;
			} else if (attributeAlreadySelected()) {
				setMessage(Messages.AttributeDialConfigurationPage_ATTRIBUTE_ALREADY_SELECTED_ERROR_TEXT, ERROR);
				return false;
			}
		}
		return validates;
	}

	/**
	 * @return <code>true</code> if the selected attribute is already in use.  Returns
	 * <code>false</code> if the attribute has not been changed, or the currentAttributes variable 
	 * is <code>null</code>.
	 */
	private boolean attributeAlreadySelected() {
		if (m_currentAttributes != null) {
			// Keeping the starting attribute is allowed even though it is normally listed among
			// the current attributes.
			if (m_currentSelected.equals(m_originalSelected)) {
				return false;
			}
			for (MRI attribute : m_currentAttributes) {
				if (m_currentSelected.equals(attribute)) {
					return true;
				}
			}
			return false;

		} else {
			return false;
		}
	}

	/**
	 * @see DialConfigurationPage#load()
	 */
	@Override
	protected void load() {
		super.load();
		m_attributeText.setText(getAttributeName(m_currentSelected));
	}

	/**
	 * @see DialConfigurationPage#store()
	 */
	@Override
	protected void store() {
		super.store();
		m_attribute = m_currentSelected;
	}

	private static String getAttributeName(final MRI descriptor) {
		return descriptor == null ? Messages.AttributeDialSectionPart_NO_ATTRIBUTE_SELECTED_TEXT
				: descriptor.getDataPath();
	}

	private void selectAttribute() {
		AttributeSelectorDialog dialog = new AttributeSelectorDialog(getShell(), false, true);
		// The dialog is preselected with the current choice, or with nothing when no attribute is
		// picked yet.
		MRI[] selection = m_currentSelected != null ? new MRI[]{m_currentSelected} : new MRI[0];
		final MRI[] suggestion;
		// Suggestions prefer the other dials' attributes, then the stored attribute, then none.
		if (m_currentAttributes != null) {
			suggestion = m_currentAttributes;
		} else if (m_attribute != null) {
			suggestion = new MRI[] {m_attribute};
		} else {
			suggestion = new MRI[0];
		}
		MRI[] selected = dialog.show(m_handle, selection, suggestion);
		// An empty result means the dialog was cancelled or the handle was not connected; picking
		// the same attribute again keeps the user's edits instead of resetting them to defaults.
		if (selected.length > 0 && !selected[0].equals(m_currentSelected)) {
			m_currentSelected = selected[0];
			// The eight fields copied below replace the user's edits for the new attribute; load
			// and update then refresh the widgets from the configuration.
			DialConfiguration config = createDefaultDialConfiguration(m_handle, m_currentSelected);
			// Apply the defaults for the newly selected attribute to the current configuration.
			getConfiguration().setGradientBeginValue(config.getGradientBeginValue());			
			getConfiguration().setGradientEndValue(config.getGradientEndValue());
			getConfiguration().setMultiplier(config.getMultiplier());
			getConfiguration().setTitle(config.getTitle());
			getConfiguration().setValueType(config.getValueType());
			getConfiguration().setGradientBeginColor(config.getGradientBeginColor());
			getConfiguration().setGradientEndColor(config.getGradientEndColor());
			getConfiguration().setWatermarkColor(config.getWatermarkColor());

			
			// And reload the contents.
			load();
			update();
		}
	}
	
	protected void createAttributeSelector(Composite parent, int columns) {
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.AttributeDialSectionPart_ATTRIBUTE_NAME_TEXT);
		label.setLayoutData(gd);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// With three columns the text spans 4 - 3 = 1 cell, between the label and the button.
		gd.horizontalSpan = 4 - columns;
		m_attributeText = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		m_attributeText.setLayoutData(gd);
		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		Button button = createAttributeSelectorButton(parent);
		button.setLayoutData(gd);
	}

	protected Button createAttributeSelectorButton(Composite parent) {
		Button button = new Button(parent, SWT.NONE);
		button.setText(Messages.AttributeDialSectionPart_SELECT_ATTRIBUTE_TEXT);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectAttribute();
			}
		});
		return button;
	}
	
	public static DialConfiguration createDefaultDialConfiguration(IConnectionHandle handle, MRI attributeDescriptor) {
		String unitString = AttributeToolkit.getUnitString(handle, attributeDescriptor);
		DialConfiguration dc = new DialConfiguration();
		Double d = AttributeToolkit.getMultiplier(handle, attributeDescriptor);
		// A missing multiplier falls back to 1.
		dc.setMultiplier(d == null ? 1 : d);
		dc.setTitle(MRIMetaDataToolkit.getDisplayName(handle, attributeDescriptor));
		if ("%".equals(unitString)) {
			dc.setGradientBeginValue(0);
			dc.setGradientEndValue(1);
		}

		dc.setGradientBeginColor(getColor(handle, attributeDescriptor, "dial.gradient.begin.color", ColorConstants.DIAL_NO_GRADIENT_COLOR));
		dc.setGradientEndColor(getColor(handle, attributeDescriptor, "dial.gradient.end.color", ColorConstants.DIAL_NO_GRADIENT_COLOR));
		// If the metadata gives no usable value, the gradient spans from negative to positive
		// infinity.
		dc.setGradientBeginValue(getValue(handle, attributeDescriptor, "dial.gradient.begin.value", Double.NEGATIVE_INFINITY));
		dc.setGradientEndValue(getValue(handle, attributeDescriptor, "dial.gradient.end.value", Double.POSITIVE_INFINITY));

		// Default value type
		dc.setValueType("small.number");

		// Set the default watermark color.
		dc.setWatermarkColor(ColorConstants.DIAL_STANDARD_COLOR);

		// Overwrite value type when stated.
		if ("%".equals(unitString)) {
			dc.setValueType("percentage");
		}
		// Units other than %, bytes and ticks keep small.number; the comparisons are exact and
		// case-sensitive.
		if ("bytes".equals(unitString)) {
			dc.setValueType("bytes");
		}
		if ("ticks".equals(unitString)) {
			dc.setValueType("ticks");
		}
		return dc;
	}
	
	/**
	 * Create an empty dial configuration.  Used for new attribute dials where there is no 
	 * connection handle, and therefore no access to the meta data.
	 * @return an empty dialConfiguration
	 */
	private static DialConfiguration createEmptyDialConfiguration() {
		DialConfiguration dc = new DialConfiguration();
		dc.setMultiplier(1);
		dc.setTitle(""); //$NON-NLS-1$
		dc.setGradientBeginColor(ColorConstants.DIAL_NO_GRADIENT_COLOR);
		dc.setGradientEndColor(ColorConstants.DIAL_NO_GRADIENT_COLOR);
		dc.setGradientBeginValue(Double.NEGATIVE_INFINITY);
		dc.setGradientEndValue(Double.POSITIVE_INFINITY);
		dc.setValueType("small.number"); //$NON-NLS-1$
		
		// Default watermark color
		dc.setWatermarkColor(ColorConstants.DIAL_STANDARD_COLOR);
		return dc;
	}
	
	private static Object getMetaData(IConnectionHandle handle, MRI descriptor, String property) {
		// Each call queries the handle's metadata service again, and the returned object may be of
		// any type, so callers check that it is a String.
		return handle.getServiceOrDummy(IMRIMetaDataService.class).getMetaData(descriptor, property);
	}

	private static MCColor getColor(IConnectionHandle handle, MRI ad, String property, MCColor defaultColor) {
		final Object object = getMetaData(handle, ad, property);
		// Only String metadata is parsed; another type, or a string that
		// createFromInternetColorString turns into null, yields defaultColor.
		if (object instanceof String) {
			MCColor color = MCColor.createFromInternetColorString((String)object);
			if (color != null) {
				return color;
			}
		}
		return defaultColor;
	}

	public static double getValue(IConnectionHandle handle, MRI ad, String property,
			double defaultValue) {
		final Object object = getMetaData(handle, ad, property);
		if (object instanceof String) {
			String stringValue = (String) object;
			// An empty string returns the default without logging; text that does not parse logs a
			// warning and also ends with the default, so "1e6" gives 1000000.0 while "abc" gives
			// defaultValue.
			if (stringValue.length() == 0) {
				return defaultValue;
			}
			try {
				return Double.parseDouble(stringValue);
			} catch (NumberFormatException nfe) {
				RJMXUIPlugin.getDefault().getLogger().log(Level.WARNING, "Error parsing meta data value '" + object + "'" +
						"for property " + property);
			}
		}
		return defaultValue;
	}
	
	public MRI getAttribute() {
		return m_attribute;
	}

}
