/*
 * Shows one live numeric attribute (an MRI) on a moving needle dial, with an optional watermark
 * dial and matching value fields, all rebuilt from a DialConfiguration. A connection handle must
 * arrive through setFormInput before anything that reaches getConnectionHandle runs, including
 * initializePart and add. add subscribes a single shared listener. Each value event is multiplied
 * by the configured multiplier on the display thread and passed on through setFormInput. The
 * attribute, configuration and percentage-prompt flag are saved to and restored from XML, and
 * configure() swaps them through a one-page wizard.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlEnabled;
import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.ui.misc.DisplayToolkit;
import com.lansatra.mc.ui.wizards.OnePageWizardDialog;
import com.lansatra.mc.ui.model.fields.ByteField;
import com.lansatra.mc.ui.model.fields.Field;
import com.lansatra.mc.ui.model.fields.NormalizedScientificNotationField;
import com.lansatra.mc.ui.model.fields.NumberField;
import com.lansatra.mc.ui.model.fields.PercentageField;
import com.lansatra.mc.ui.model.fields.SecondsField;
import com.lansatra.mc.ui.model.fields.TicksFields;
import com.lansatra.mc.ui.model.fields.TimeSpanField;
import com.lansatra.mc.ui.misc.IToolTipTextProvider;
import com.lansatra.mc.ui.dial.DeviceDescriptionFactory;
import com.lansatra.mc.ui.dial.DialConfiguration;
import com.lansatra.mc.ui.dial.DialFieldInformation;
import com.lansatra.mc.ui.dial.DialInformationViewer;
import com.lansatra.mc.core.ui.dial.DialSectionPart;
import com.lansatra.mc.ui.dial.DialViewer;
import com.lansatra.mc.ui.dial.IDeviceDescription;
import com.lansatra.mc.ui.dial.MovingDial;
import com.lansatra.mc.ui.dial.WatermarkDial;
import com.lansatra.mc.ui.dial.WatermarkDialFieldInformation;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.proxy.IProxyNames;
import com.lansatra.mc.rjmx.services.ITimingService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;
import com.lansatra.mc.rjmx.subscription.IMRIValueListener;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.internal.AttributeToolkit;
import com.lansatra.mc.rjmx.ui.AttributeVisualizerBuilder;
import com.lansatra.mc.rjmx.ui.IAttributeVisualizer;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.rjmx.util.internal.XmlSerializerToolkit;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Element;

public class AttributeDialSectionPart extends DialSectionPart implements
		XmlEnabled, IAttributeVisualizer {

	/**
	 * Enabled only while the dial viewer holds a provider under KEY_MAX_DIAL, which
	 * reconfigureDialViewer adds only when the configuration uses a watermark.
	 */
	public class ClearWatermark extends Action {
		public ClearWatermark() {
			super(
					Messages.AttributeDialSectionPart_CLEAR_WATERMARK_MENU_TEXT);
		}

		public void run() {
			clearWatermark();
		}

		@Override
		public boolean isEnabled() {
			if (getDialViewer().getDialProvider(KEY_MAX_DIAL) != null) {
				return true;
			}
			return false;
		}
	}

	public class PropertiesAction extends Action {
		public PropertiesAction() {
			super(Messages.AttributeDialSectionPart_DIAL_PROPETIES_TEXT);
		}

		public void run() {
			configure();
		}
	}

	/**
	 * Forwards every subscription event to processSubscriptionEvent, which moves the work onto the
	 * display thread.
	 */
	public class ValueListener implements IMRIValueListener {
		public void valueChanged(MRIValueEvent event) {
			processSubscriptionEvent(event);
		}
	}

	static public final String TAG_DIAL_SECTION_PART = "dial"; //$NON-NLS-1$

	/**
	 * Both keys name a dial in the dial viewer and its matching value field in the information
	 * viewer, so clearWatermark finds both halves under one key.
	 */
	public static final String KEY_MAX_DIAL = "max"; //$NON-NLS-1$

	public static final String KEY_CURRENT_DIAL = "current"; //$NON-NLS-1$

	/**
	 * The single attribute shown; null means none, and add accepts a new one only while this is
	 * null.
	 */
	private MRI m_attributeDescriptor = null;

	/**
	 * Created lazily by ensureDialConfiguration unless configure() or initializeFromXml has
	 * already supplied one.
	 */
	private DialConfiguration m_dialConfiguration = null;

	/**
	 * Set before the percentage prompt is shown, so the prompt appears at most once; saved to XML
	 * so a restored part does not ask again.
	 */
	private boolean m_hasAskedAboutPercentage;

	/**
	 * One instance for the part's lifetime, so remove() can unregister the same object that add()
	 * registered.
	 */
	private IMRIValueListener m_attributeValueListener = new ValueListener();

	private IConnectionHandle m_handle;

	/**
	 * Optional; the context menu includes it only when non-null.
	 */
	private IAction m_removeAction;

	public AttributeDialSectionPart(Composite parent, FormToolkit toolkit,
			String sectionIdentifier) {
		// The section has no title; reconfigureViewers puts the configured title on the dial
		// viewer instead.
		super(parent, toolkit, Section.NO_TITLE, sectionIdentifier);
	}

	public void setRemoveAction(IAction action) {
		m_removeAction = action;
	}

	@Override
	public boolean setFormInput(Object input) {
		// A connection handle is kept here and not passed on; any other input, including the
		// Double values from processSubscriptionEvent, goes to the superclass.
		if (input instanceof IConnectionHandle) {
			m_handle = (IConnectionHandle) input;
			return true;
		}
		return super.setFormInput(input);
	}

	/**
	 * Left empty because the dials depend on the attribute and configuration and are built in
	 * reconfigureDialViewer.
	 */
	@Override
	public void addDials(DialViewer dialViewer, DialInformationViewer infoViewer) {
	}

	@Override
	protected void initializeSection(Section section) {
	}

	@Override
	public void initializePart() {
		super.initializePart();
		// reconfigureViewers does nothing until viewers and an attribute both exist, so this call
		// covers an attribute added before the part was initialized, for example from XML.
		reconfigureViewers();
		setUpMenu();
		// The inner provider is built here with getConnectionHandle(), so a missing handle makes
		// initializePart throw.
		getDialViewer().setToolTipTextProvider(new IToolTipTextProvider() {
			private AttributeDescriptorToolTipTextProvider toolTipTextProvider = new AttributeDescriptorToolTipTextProvider(
					getConnectionHandle());

			public String getToolTipText(Object obj) {
				// Reads the field at hover time, so the tooltip follows later add and remove
				// calls.
				if (m_attributeDescriptor != null) {
					return toolTipTextProvider
							.getAttributeDescriptorToolTipText(m_attributeDescriptor);
				}
				return null;
			}
		});
	}

	protected boolean hasAskedAboutPercentage() {
		return m_hasAskedAboutPercentage;
	}

	protected void setHasAskedAboutPercentage(boolean asked) {
		m_hasAskedAboutPercentage = asked;
	}

	private ISubscriptionService getSubscriptionService() {
		return getConnectionHandle().getServiceOrDummy(
				ISubscriptionService.class);
	}

	private IConnectionHandle getConnectionHandle() {
		// Fails fast with a message pointing to setFormInput, since every service lookup depends
		// on the handle.
		if (m_handle == null) {
			throw new RuntimeException("Missing connection handle. "
					+ "You need to set a " + IConnectionHandle.class.getName()
					+ " as input " + "to the form part. "
					+ "See IFormPart#setFormInput()");
		}
		return m_handle;
	}

	protected void reconfigureViewers() {
		// Needs both viewers and an attribute, because the default configuration and the field
		// units are derived from the attribute.
		if (getDialViewer() != null && getDialInformationViewer() != null
				&& m_attributeDescriptor != null) {
			ensureDialConfiguration();
			reconfigureDialViewer(getDialViewer(), m_dialConfiguration);
			reconfigureInfoViewer(getDialInformationViewer(),
					m_dialConfiguration, m_attributeDescriptor);
			getDialViewer().setTitle(m_dialConfiguration.getTitle());
		}
	}

	private void reconfigureInfoViewer(DialInformationViewer infoViewer,
			DialConfiguration dc, MRI attributeDescriptor) {
		// Clearing first lets reconfiguration run repeatedly, as after a multiplier change,
		// without piling up providers.
		infoViewer.clear();
		infoViewer
				.addDialInformationProvider(
						KEY_CURRENT_DIAL,
						new DialFieldInformation(
								createField(
										Messages.AttributeDialSectionPart_CURRENT_DIAL_VALUE_TEXT,
										attributeDescriptor, dc.getValueType())));
		// Adds the watermark field only when the configuration uses a watermark, matching the dial
		// added in reconfigureDialViewer.
		if (m_dialConfiguration.getUseWatermark()) {
			getDialInformationViewer().addDialInformationProvider(
					KEY_MAX_DIAL,
					new WatermarkDialFieldInformation(
							createField(
									Messages.AttributeDialSectionPart_MAX_DIAL_VALUE_TEXT,
									attributeDescriptor, dc.getValueType())));
		}
	}

	private void reconfigureDialViewer(DialViewer dialViewer, DialConfiguration dc) {
		dialViewer.clear();
		dialViewer.addDialProvider(KEY_CURRENT_DIAL, new MovingDial());
		if (dc.getUseWatermark()) {
			dialViewer
					.addDialProvider(KEY_MAX_DIAL, new WatermarkDial(dc.getWatermarkColor()));
		}
		dialViewer.setGradientRange(dc.getGradientBeginValue(), dc.getGradientEndValue(),
				dc.getGradientBeginColor(), dc.getGradientEndColor());
		// The scale is picked by value type from the factory's descriptions plus the ticks-based
		// one when the connection supports it.
		dialViewer.setDeviceDescription(DeviceDescriptionFactory.getDeviceDescription(
				dc.getValueType(), createDeviceDescriptions()));
	}

	private void ensureDialConfiguration() {
		// Built once from the connection and current attribute; later calls keep it, so a
		// configuration from XML or the wizard is never overwritten.
		if (m_dialConfiguration == null) {
			m_dialConfiguration = AttributeDialConfigurationPage
					.createDefaultDialConfiguration(getConnectionHandle(),
					m_attributeDescriptor);
		}
	}

	public DialConfiguration getDialConfiguration() {
		ensureDialConfiguration();
		return m_dialConfiguration;
	}

	/**
	 * A percentage dial expects fractions, so 0.45 means 45%; an already multiplied value such as
	 * 45 is taken as whole percent and triggers one suggestion.
	 */
	protected void checkIfPercentageOutOfRange(double value) {
		if ("percentage".equals(m_dialConfiguration.getValueType()) && //$NON-NLS-1$
				value > 1 && !hasAskedAboutPercentage()) {
			setHasAskedAboutPercentage(true);
			suggestMultiplierChange(value);
		}
	}

	/**
	 * On OK the multiplier becomes 0.01, so a raw 45 later shows as 0.45, and the viewers are
	 * rebuilt; Cancel leaves the multiplier as it is.
	 */
	private void suggestMultiplierChange(final double value) {
		DisplayToolkit.safeAsyncExec(getSection(), new Runnable() {
			public void run() {
				MessageDialog dialog = new MessageDialog(
						getSection().getShell(),
						Messages.AttributeDialSectionPart_DIAL_VALUE_OUT_OF_RANGE_TITLE_TEXT,
						null,
						MessageFormat
								.format(Messages.AttributeDialSectionPart_DIAL_VALUE_OUT_OF_RANGE_FOR_PERECENT_TEXT,
										new Double(value)), MessageDialog.WARNING, 
						new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
				// The OK button is at index 0, which matches MessageDialog.OK, so pressing it
				// passes this check.
				if (dialog.open() == MessageDialog.OK) {
					AttributeDialSectionPart.this.m_dialConfiguration.setMultiplier(0.01);
					reconfigureViewers();
				}
			}
		});
	}

	protected void clearWatermark() {
		// The casts rely on reconfigureViewers registering only these types under KEY_MAX_DIAL;
		// both lookups are null when the watermark is off.
		WatermarkDial wd = (WatermarkDial) getDialViewer().getDialProvider(KEY_MAX_DIAL);
		WatermarkDialFieldInformation wi = (WatermarkDialFieldInformation) getDialInformationViewer()
				.getDialInformationProvider(KEY_MAX_DIAL);
		if (wi != null) {
			wi.clearWatermark();
		}
		if (wd != null) {
			wd.clearWatermark();
		}
	}

	protected void setUpMenu() {
		MenuManager menuManager = new MenuManager();
		// The menu is refilled on each show, so a fresh ClearWatermark re-evaluates isEnabled and
		// a remove action set later appears.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				manager.add(new ClearWatermark());
				if (m_removeAction != null) {
					manager.add(m_removeAction);
				}
				manager.add(new Separator());
				manager.add(new PropertiesAction());
			}
		});
		Menu menu = menuManager.createContextMenu(getDialViewer());
		getDialViewer().setMenu(menu);
	}

	public boolean configure() {
		// add() ignores this when an attribute is already set, so it only supplies the CPU-load
		// attribute when the dial is empty.
		ensureAttributeDescriptor();
		ensureDialConfiguration();

		AttributeDialConfigurationPage dp = new AttributeDialConfigurationPage(
				m_handle, m_dialConfiguration, m_attributeDescriptor,
				createDeviceDescriptions());
		OnePageWizardDialog dialog = new OnePageWizardDialog(
				getSection().getShell(), dp);

		dialog.setTitle(Messages.AttributeDialSectionPart_CONFIGURE_DIAL_TITLE_TEXT);
		// On OK the new configuration is stored before add(), so the viewers are rebuilt with it;
		// on Cancel a default attribute added above stays in place.
		if (dialog.open() == OnePageWizardDialog.OK) {
			m_dialConfiguration = dp.getConfiguration();
			// Removal must come first because add() rejects a new attribute while one is set.
			remove(m_attributeDescriptor);
			this.add(dp.getAttribute());
			return true;
		}
		return false;
	}

	private List<IDeviceDescription> createDeviceDescriptions() {
		// Works on a new list, so adding the ticks entry does not alter the factory's list.
		ArrayList<IDeviceDescription> list = new ArrayList<IDeviceDescription>(DeviceDescriptionFactory
				.getDeviceDescriptions());
		IDeviceDescription desc = createTimespanFromTicksDescription();
		if (desc != null) {
			list.add(desc);
		}
		return list;
	}

	/**
	 * Returns null when the connection has no tick support or the tick rate cannot be read; only
	 * read failures are logged.
	 */
	private IDeviceDescription createTimespanFromTicksDescription() {
		ITimingService timingService = m_handle
				.getServiceOrDummy(ITimingService.class);
		try {
			return DeviceDescriptionFactory.createTimeSpanBackground("ticks", //$NON-NLS-1$
					timingService.getTicksPerSecond(),
					Messages.AttributeDialSectionPart_TIME_SPAN_FROM_TICKS_TEXT);
		} catch (UnsupportedOperationException e) {
			// Ticks not supported by this connection; no ticks description.
		} catch (IOException e) {
			RJMXUIPlugin.getDefault().getLogger()
					.log(Level.SEVERE, "Error getting ticks per second", e);
		}
		return null;
	}

	private void ensureAttributeDescriptor() {
		IProxyNames names = getConnectionHandle().getServiceOrDummy(
				IProxyNames.class);
		add(names.getAttributeDescriptor(IProxyNames.Key.OS_JVM_CPU_LOAD));
	}

	public String getComponentTag() {
		return TAG_DIAL_SECTION_PART;
	}

	public void exportToXml(Element parentNode) {
		// Writes nothing until both an attribute and a configuration exist, so an empty dial
		// leaves no element.
		if (m_dialConfiguration != null && m_attributeDescriptor != null) {
			Element dialElement = XmlToolkit.createElement(parentNode, TAG_DIAL_SECTION_PART);
			m_dialConfiguration.exportToXml(dialElement);
			XmlSerializerToolkit.exportToXml(m_attributeDescriptor, dialElement);
			XmlToolkit.setSetting(dialElement, "hasAskedAboutMultiplierChangeForPercent", m_hasAskedAboutPercentage); //$NON-NLS-1$
		}
	}

	public void initializeFromXml(Element node) throws Exception {
		// The attribute element is required; without it the node is ignored and no setting is
		// read.
		Element attributeNode = XmlToolkit.getFirstChildNodeByTag(node, "AttributeName"); //$NON-NLS-1$
		if (attributeNode != null) {
			MRI descriptor = XmlSerializerToolkit
					.createAttributeDescriptorFromXml(attributeNode);
			Element configurationNode = XmlToolkit.getFirstChildNodeByTag(node, "dialConfiguration"); //$NON-NLS-1$
			// A missing configuration element is allowed; ensureDialConfiguration then builds a
			// default from the restored attribute.
			if (configurationNode != null) {
				m_dialConfiguration = new DialConfiguration();
				m_dialConfiguration.initializeFromXml(configurationNode);
			}
			m_hasAskedAboutPercentage = XmlToolkit.getSetting(node,
					"hasAskedAboutMultiplierChangeForPercent", false); //$NON-NLS-1$
			// Runs last so reconfigureViewers sees the restored configuration instead of creating
			// a default; it does nothing if an attribute is already set.
			this.add(descriptor);
		}
	}

	protected void processSubscriptionEvent(final MRIValueEvent event) {
		DisplayToolkit.safeAsyncExec(getSection(), new Runnable() {
			public void run() {
				// Values that are not numbers are dropped; for example 45 with multiplier 0.01
				// becomes 0.45 before display and the range check.
				if (event.getValue() instanceof Number) {
					double value = ((Number) event.getValue())
							.doubleValue()
							* m_dialConfiguration.getMultiplier();
					setFormInput(new Double(value));
					checkIfPercentageOutOfRange(value);
				}
			}
		});
	}

	public boolean add(MRI attributeDescriptor) {
		if (m_attributeDescriptor == null) {
			m_attributeDescriptor = attributeDescriptor;
			// Subscribes before rebuilding the viewers; a second add returns false without
			// subscribing.
			getSubscriptionService().addMRIValueListener(
					attributeDescriptor, m_attributeValueListener);
			reconfigureViewers();
			return true;
		}
		return false;
	}

	public List<MRI> getAttributeDescriptors() {
		ArrayList<MRI> list = new ArrayList<MRI>();
		if (m_attributeDescriptor != null) {
			list.add(m_attributeDescriptor);
		}
		return Collections.unmodifiableList(list);
	}

	public boolean remove(MRI attributeDescriptor) {
		// Matches by identity, so an equal but distinct MRI is not removed; the viewers are not
		// rebuilt afterwards.
		if (m_attributeDescriptor == attributeDescriptor) {
			m_attributeDescriptor = null;
			// Unregisters by listener, not by attribute, which works because the part has only one
			// subscription.
			getSubscriptionService().removeMRIValueListener(
					m_attributeValueListener);
			return true;
		}
		return false;
	}

	private Field createField(String displayName,
			MRI descriptor, String type) {
		String unit = AttributeToolkit.getUnitString(getConnectionHandle(),
				descriptor);
		// The dynamic path handles only types that need the connection; every other type falls
		// through to createStaticField, which never returns null, so setName is always reached.
		Field field = createDynamicField(type, unit);
		if (field == null) {
			field = createStaticField(type, unit);
		}
		field.setName(displayName);
		return field;
	}

	private Field createDynamicField(String type, String unit) {
		if ("ticks".equals(type)) { //$NON-NLS-1$
			TicksFields ticksField = new TicksFields(0);
			ITimingService timingService = getConnectionHandle()
					.getServiceOrDummy(ITimingService.class);
			try {
				// If the tick rate is unsupported or unreadable, the field keeps the rate it was
				// built with.
				ticksField.setTickPerSecond(timingService.getTicksPerSecond());
			} catch (UnsupportedOperationException e) {
				// Ticks per second unavailable; keep the field's default
			} catch (IOException e) {
				// Ticks per second unavailable; keep the field's default
			}
			return ticksField;
		}
		return null;
	}

	private static Field createStaticField(String type, String unit) {
		// The value type is checked before the unit: type "bytes" gives ByteField; an unmatched
		// type with unit "%" gives PercentageField; with neither matching, scientific notation is
		// used.
		if ("percentage".equals(type)) { //$NON-NLS-1$
			return new PercentageField(0);
		} else if ("time.span.ms".equals(type)) { //$NON-NLS-1$
			return new TimeSpanField(0);
		} else if ("time.span.s".equals(type)) { //$NON-NLS-1$
			return new SecondsField(0);
		} else if ("small.number".equals(type)) { //$NON-NLS-1$
			return new NumberField(0);
		} else if (DeviceDescriptionFactory.SCIENTIFIC_NOTATION.equals(type)) {
			return new NormalizedScientificNotationField(0, 1);
		} else if ("bytes".equals(type)) { //$NON-NLS-1$
			return new ByteField(0);
		} else if ("%".equals(unit)) { //$NON-NLS-1$
			return new PercentageField(0);
		} else if ("bytes".equals(unit)) { //$NON-NLS-1$
			return new ByteField(0);
		} else {
			return new NormalizedScientificNotationField(0, 1);
		}
	}

	public Control getControl() {
		return getSection();
	}

	public void clear() {
		// Iterates a separate list from getAttributeDescriptors, so remove() clearing the field
		// does not disturb the loop.
		List<MRI> list = getAttributeDescriptors();
		for (Iterator<MRI> it = list.iterator(); it.hasNext();) {
			remove(it.next());
		}
	}

	public Object getProperty(String key) {
		// Only the title is readable; any other key yields null.
		if (key.equals(AttributeVisualizerBuilder.TITLE)) {
			return getDialTitle();
		}
		return null;
	}

	public boolean setProperty(String key, Object value) {
		// Only a String title is accepted; other keys or value types are handed to
		// InternalToolkit.unsupportedKey, whose result is returned.
		if (value instanceof String && key.equals(AttributeVisualizerBuilder.TITLE)) {
			return setDialTitle(value);
		}
		return InternalToolkit.unsupportedKey(key);
	}
}
