/*
 * Shows a JMX attribute's live value on a dial. The attribute is subscribed through the
 * connection's subscription service, and each numeric value event is scaled by the configured
 * multiplier and passed to the dial on the display thread, unless the freeze model is frozen.
 * configureDial rebuilds both viewers from a DialConfiguration and then replays the last known
 * value. It is reached from the Properties wizard, from XML settings or directly by callers.
 * Registered listeners hear of each change of the subscribed attribute, including the change to
 * null on dispose.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.services.ITimingService;
import com.lansatra.mc.rjmx.subscription.IMRIValueListener;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;
import com.lansatra.mc.rjmx.subscription.internal.AttributeToolkit;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.rjmx.util.internal.XmlSerializerToolkit;
import com.lansatra.mc.ui.dial.DeviceDescriptionFactory;
import com.lansatra.mc.ui.dial.Dial;
import com.lansatra.mc.ui.dial.DialConfiguration;
import com.lansatra.mc.ui.dial.DialFieldInformation;
import com.lansatra.mc.ui.dial.DialInformationViewer;
import com.lansatra.mc.ui.dial.DialViewer;
import com.lansatra.mc.ui.dial.IDeviceDescription;
import com.lansatra.mc.ui.dial.MovingDial;
import com.lansatra.mc.ui.dial.WatermarkDial;
import com.lansatra.mc.ui.dial.WatermarkDialFieldInformation;
import com.lansatra.mc.ui.misc.DisplayToolkit;
import com.lansatra.mc.ui.model.fields.ByteField;
import com.lansatra.mc.ui.model.fields.Field;
import com.lansatra.mc.ui.model.fields.NormalizedScientificNotationField;
import com.lansatra.mc.ui.model.fields.NumberField;
import com.lansatra.mc.ui.model.fields.PercentageField;
import com.lansatra.mc.ui.model.fields.SecondsField;
import com.lansatra.mc.ui.model.fields.TicksFields;
import com.lansatra.mc.ui.model.fields.TimeSpanField;
import com.lansatra.mc.ui.wizards.OnePageWizardDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.w3c.dom.Element;

/**
 * This is a class that uses a dial that represents a value of an attribute.
 * Its intended use is to show the value of JMX attributes dynamically in
 * graphic form.
 */
@SuppressWarnings("synthetic-access")
public class AttributeDial extends Dial {
	/**
	 * Element name written by exportToXml to wrap the dial configuration and the attribute
	 * descriptor.
	 */
	public static final String TAG_ATTRIBUTE_DIAL_COMPOSITE = "AttributeDial"; //$NON-NLS-1$
	/**
	 * The dial viewer and the information viewer both use these keys, so each dial is paired with
	 * its text field and can be looked up again later, as ClearWatermark and clearWatermark do.
	 */
	public static final String KEY_MAX_DIAL = "max"; //$NON-NLS-1$
	public static final String KEY_CURRENT_DIAL = "current"; //$NON-NLS-1$

	/**
	 * Null before the first configuration and after dispose; it changes only in setAttribute and
	 * dispose, so it stays in step with the registered value listener.
	 */
	private MRI m_attributeDescriptor;
	/**
	 * Null until the first configureDial; exportToXml skips output while it is null, and the
	 * viewer rebuild and the event handling read it.
	 */
	private DialConfiguration m_dialConfiguration;
	/**
	 * One listener instance for the dial's lifetime, so the object passed to
	 * removeMRIValueListener is the same one that was added.
	 */
	private final IMRIValueListener m_attributeValueListener;
	private final AttributeModel m_attributeModel;
	private final FreezeModel m_freezeModel;
	private final IConnectionHandle m_handle;
	/**
	 * Created lazily by the first add; null and empty both mean nobody is notified.
	 */
	private Set<IAttributeChangeListener> m_attributeChangeListeners;


	public class ClearWatermark extends Action {
		public ClearWatermark() {
			super(Messages.AttributeDialSectionPart_CLEAR_WATERMARK_MENU_TEXT);
		}
		/** {@inheritDoc} */
		@Override
		public void run() {
			clearWatermark();
		}

		/** {@inheritDoc} */
		@Override
		public boolean isEnabled() {
			// A watermark provider exists only when the last configuration had useWatermark set,
			// so the menu item is greyed out otherwise.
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
		/** {@inheritDoc} */
		@Override
		public void run() {
			configure();
		}
	}

	public class ValueListener implements IMRIValueListener {
		public void valueChanged(MRIValueEvent event) {
			AttributeDial.this.processSubscriptionEvent(event);
		}
	}

	public AttributeDial(AttributeModel attributeModel, FreezeModel freezeModel, IConnectionHandle handle) {
		m_handle = handle;
		m_attributeValueListener = new ValueListener();
		m_attributeModel = attributeModel;
		m_freezeModel = freezeModel;
	}

	private ISubscriptionService getSubscriptionService() {
		return getConnectionHandle().getServiceOrNull(
				ISubscriptionService.class);
	}

	private IConnectionHandle getConnectionHandle() {
		return m_handle;
	}

	/**
	 * Clearing first drops providers left over from a previous configuration, for example a
	 * watermark field after the watermark was turned off. The current field is always added; the
	 * max field is added only under the same condition as in reconfigureDialViewer.
	 */
	private void reconfigureInfoViewer() {
		DialInformationViewer infoViewer = getDialInformationViewer();
		infoViewer.clear();
		infoViewer.addDialInformationProvider(KEY_CURRENT_DIAL, new DialFieldInformation(
				createField(
						Messages.AttributeDialSectionPart_CURRENT_DIAL_VALUE_TEXT,
						m_attributeDescriptor,
						m_dialConfiguration.getValueType())));
		if (m_dialConfiguration.getUseWatermark()) {
			getDialInformationViewer().addDialInformationProvider(
					KEY_MAX_DIAL,
					new WatermarkDialFieldInformation(createField(
							Messages.AttributeDialSectionPart_MAX_DIAL_VALUE_TEXT,
							m_attributeDescriptor,
							m_dialConfiguration.getValueType())));
		}
	}

	private void reconfigureDialViewer() {
		DialViewer dialViewer = getDialViewer();
		dialViewer.clear();
		dialViewer.addDialProvider(KEY_CURRENT_DIAL,new MovingDial());
		if (m_dialConfiguration.getUseWatermark()) {
			dialViewer.addDialProvider(
					KEY_MAX_DIAL,
					new WatermarkDial(m_dialConfiguration.getWatermarkColor()));
		}
		dialViewer.setGradientRange(
				m_dialConfiguration.getGradientBeginValue(),
				m_dialConfiguration.getGradientEndValue(),
				m_dialConfiguration.getGradientBeginColor(),
				m_dialConfiguration.getGradientEndColor());
		// The device description is chosen by value type from the standard list plus, when the
		// connection supports ticks, a ticks-based time span.
		dialViewer.setDeviceDescription(DeviceDescriptionFactory.getDeviceDescription(
				m_dialConfiguration.getValueType(),
				createDeviceDescriptions(m_handle)));
	}

	/**
	 * The attribute is switched and resubscribed before the new configuration is stored and the
	 * viewers are rebuilt. Without a subscription service nothing changes and
	 * IllegalStateException is thrown.
	 */
	public void configureDial(DialConfiguration dialConfiguration, MRI attribute) {
		ISubscriptionService service = getSubscriptionService();
		if (service != null) {
			setAttribute(attribute, service);
			m_dialConfiguration = dialConfiguration;
			reconfigureDialViewer();
			reconfigureInfoViewer();
			getDialViewer().setTitle(dialConfiguration.getTitle());
			// Replaying the last event fills the dial at once instead of leaving it blank until
			// the attribute's next update.
			MRIValueEvent event = service.getLastMRIValueEvent(m_attributeDescriptor);
			if (event != null) {
				processSubscriptionEvent(event);
			}
			return;
		}
		throw new IllegalStateException();
	}

	protected void clearWatermark() {
		// Either lookup is null when the watermark is disabled, so each is checked on its own
		// before clearing.
		WatermarkDial wd = (WatermarkDial)getDialViewer().getDialProvider(KEY_MAX_DIAL);
		WatermarkDialFieldInformation wi = 
			(WatermarkDialFieldInformation)
			getDialInformationViewer().getDialInformationProvider(KEY_MAX_DIAL);
		if (wi != null) {
			wi.clearWatermark();
		}
		if (wd != null) {
			wd.clearWatermark();
		}		
	}

	/**
	 * The context menu order is Clear watermark, then any caller-supplied actions, a separator,
	 * and Properties last.
	 */
	public Control createDialControl(Composite parent, FormToolkit formToolkit, IAction... additionalActions) {
		Composite composite = super.createDialComposite(parent, formToolkit);
        MenuManager menuManager = new MenuManager();
        menuManager.add(new ClearWatermark());
        for (IAction action : additionalActions) {
			menuManager.add(action);
		}
        menuManager.add(new Separator());
        menuManager.add(new PropertiesAction());
        getDialViewer().setMenu(menuManager.createContextMenu(getDialViewer()));
        getDialViewer().setToolTipTextProvider(new AttributeDescriptorToolTipTextProvider(
    			getConnectionHandle()) {
    				/** {@inheritDoc} */
    				@Override
					public String getToolTipText(Object obj) {
    					// The argument is ignored; m_attributeDescriptor is read when the tooltip
    					// is requested, so the text follows later reconfigurations.
    					return super.getAttributeDescriptorToolTipText(m_attributeDescriptor);
    				}
    	});
        return composite;
	}

	/**
	 * The page starts from the current configuration and attribute and offers the model's
	 * descriptors to choose from; cancelling the dialog leaves the dial untouched.
	 */
	private void configure() {
		AttributeDialConfigurationPage dp = new AttributeDialConfigurationPage(m_handle,
				m_dialConfiguration, m_attributeDescriptor,
				createDeviceDescriptions(m_handle), m_attributeModel.getAttributeDescriptors());
		OnePageWizardDialog dialog = new OnePageWizardDialog(getDialViewer().getShell(), dp);
		dialog.setTitle(Messages.AttributeDialSectionPart_CONFIGURE_DIAL_TITLE_TEXT);
		if (dialog.open() == Window.OK) {
			configureDial(dp.getConfiguration(), dp.getAttribute());
		}
	}

	public static List<IDeviceDescription> createDeviceDescriptions(IConnectionHandle handle) {
		// Copying into a new list lets the ticks description be appended without altering the
		// factory's list.
		ArrayList<IDeviceDescription> list = new ArrayList<IDeviceDescription>(
				DeviceDescriptionFactory.getDeviceDescriptions());
		IDeviceDescription desc = createTimespanFromTicksDescription(handle);
		if (desc != null) {
			list.add(desc);
		}
		return list;
	}

	private static IDeviceDescription createTimespanFromTicksDescription(IConnectionHandle handle) {
		ITimingService timingService = handle.getServiceOrDummy(ITimingService.class);
		try {
			// When ticks are unsupported, null is returned and no extra entry is added; an
			// UnsupportedOperationException gives null without logging, and an IOException gives
			// null after logging.
			if (!timingService.isTicksSupported()) {
				return null;
			}
			return DeviceDescriptionFactory.createTimeSpanBackground(
					"ticks", timingService.getTicksPerSecond(), //$NON-NLS-1$
					Messages.AttributeDialSectionPart_TIME_SPAN_FROM_TICKS_TEXT);
		} catch (UnsupportedOperationException e) {
		} catch (IOException e) {
			RJMXUIPlugin.getDefault().getLogger().log(Level.SEVERE, "Error getting ticks per second", e);
		}
		return null;
	}

	public void exportToXml(Element parentNode) {
		// Writes nothing until both the configuration and the attribute are set.
		if (m_dialConfiguration != null && m_attributeDescriptor != null) {
			Element dialElement = XmlToolkit.createElement(parentNode, TAG_ATTRIBUTE_DIAL_COMPOSITE);
			m_dialConfiguration.exportToXml(dialElement);
			XmlSerializerToolkit.exportToXml(m_attributeDescriptor, dialElement);
		}
	}

	public void initializeSettingsFromXml(Element node) throws Exception {
		Element attributeNode = XmlToolkit.getFirstChildNodeByTag(node,
				"AttributeName"); //$NON-NLS-1$
		if (attributeNode != null) {
			MRI readAttribute = XmlSerializerToolkit.createAttributeDescriptorFromXml(attributeNode);
			// Settings apply only to the attribute the dial already shows. On an unconfigured dial
			// getAttribute() is null, equals returns false, and the XML is ignored.
			if (!readAttribute.equals(getAttribute())) {
				return;
			}
			Element configurationNode = XmlToolkit.getFirstChildNodeByTag(node,
					"dialConfiguration"); //$NON-NLS-1$
			if (configurationNode != null) {
				DialConfiguration dialConfiguration = new DialConfiguration();
				dialConfiguration.initializeFromXml(configurationNode);
				configureDial(dialConfiguration, readAttribute);
			}
		}
	}

	protected void processSubscriptionEvent(final MRIValueEvent event) {
		// The freeze state is read on the calling thread when the event arrives; values arriving
		// while frozen are dropped, not queued.
		if (!m_freezeModel.isFreezed()) {
			DisplayToolkit.safeAsyncExec(getDialViewer(), new Runnable() {
				public void run() {
					// Non-numeric values are ignored. Example: a value of 2048 with multiplier
					// 0.001 gives setInput(2.048).
					if (event.getValue() instanceof Number) {
						double value = (((Number) event.getValue()).doubleValue() * m_dialConfiguration
								.getMultiplier());
						setInput(value);
					}
				}
			});
		}
	}

	private void setAttribute(MRI attributeDescriptor, ISubscriptionService service) {
		// Compared by reference, so a distinct but equal MRI still causes an unsubscribe and
		// resubscribe. Listeners are told before the fields change, with the old and new
		// descriptors.
		if (attributeDescriptor != m_attributeDescriptor) {
			// The veil stays until the dial next receives input.
			enableNoValueYetVeil(true);
			fireAttributeChangedEvent(m_attributeDescriptor, attributeDescriptor);
			if (m_attributeDescriptor != null) {
				m_attributeDescriptor = null;
                service.removeMRIValueListener(m_attributeValueListener);
			}
			if (attributeDescriptor != null) {
				m_attributeDescriptor = attributeDescriptor;
                service.addMRIValueListener(attributeDescriptor, m_attributeValueListener);
			}
		}
	}

	public MRI getAttribute() {
		return m_attributeDescriptor;
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {
		// Listeners learn that the attribute went to null, and the value listener is removed if
		// the service is still available, before the superclass disposes the dial.
		if (m_attributeDescriptor != null) {
			fireAttributeChangedEvent(m_attributeDescriptor, null);
			m_attributeDescriptor = null;
            ISubscriptionService service = getSubscriptionService();
            if (service != null) {
                service.removeMRIValueListener(this.m_attributeValueListener);
            }
        }
		super.dispose();
	}

	public void addAttributeChangeListener(IAttributeChangeListener listener) {
		if (m_attributeChangeListeners == null) {
			m_attributeChangeListeners = new HashSet<IAttributeChangeListener>();
		}
		m_attributeChangeListeners.add(listener);
	}

	public void removeAttributeChangeListener(IAttributeChangeListener listener) {
		if (m_attributeChangeListeners != null) {
			m_attributeChangeListeners.remove(listener);
		}
	}

	protected void fireAttributeChangedEvent(MRI oldAttribute, MRI newAttribute) {
		if (m_attributeChangeListeners == null || m_attributeChangeListeners.isEmpty()) {
			return;
		}
		AttributeChangeEvent e = new AttributeChangeEvent(this, oldAttribute, newAttribute);
		// The set is a HashSet, so listeners are called in no defined order; adding the same
		// listener twice still notifies it once.
		for (IAttributeChangeListener listener : m_attributeChangeListeners) {
			listener.attributeChanged(e);
		}
	}

	private Field createField(String displayName, MRI descriptor, String type) {
		// The unit read from the connection affects only the static fallback; the ticks field
		// ignores it.
		String unit = AttributeToolkit.getUnitString(getConnectionHandle(), descriptor);
		Field field = createDynamicField(type, unit);
		// createStaticField never returns null, so setName is always safe to call here.
		if (field == null) {
			field = createStaticField(type, unit);
		}
		field.setName(displayName);
		return field;
	}

	private Field createDynamicField(String type, String unit) {
		if ("ticks".equals(type)) { //$NON-NLS-1$
			// When ticks are unsupported or the rate cannot be read, the field keeps whatever tick
			// rate it starts with, and both exceptions are swallowed without logging.
			TicksFields ticksField = new TicksFields(0);
			ITimingService timingService = getConnectionHandle().getServiceOrDummy(ITimingService.class);
			try {
				if (timingService.isTicksSupported()) {
					ticksField.setTickPerSecond(timingService.getTicksPerSecond());
				}
			} catch (UnsupportedOperationException e) {
			} catch (IOException e) {
			}
			return ticksField;
		}
		return null;
	}

	/**
	 * The value type is checked before the unit. Example: type "small.number" with unit "%" gives
	 * a NumberField; an unrecognised type with unit "%" gives a PercentageField; with neither
	 * matching, scientific notation is used.
	 */
	private static Field createStaticField(String type, String unit) {
		if ("percentage".equals(type)) { //$NON-NLS-1$
			return new PercentageField(0);
		}
		if ("time.span.ms".equals(type)) { //$NON-NLS-1$
			return new TimeSpanField(0);
		}
		if ("time.span.s".equals(type)) { //$NON-NLS-1$
			return new SecondsField(0);
		}
		if ("small.number".equals(type)) { //$NON-NLS-1$
			return new NumberField(0);
		}
		if ("scientific.notation".equals(type)) { //$NON-NLS-1$
			return new NormalizedScientificNotationField(0, 1);
		}
		if ("bytes".equals(type)) { //$NON-NLS-1$
			return new ByteField(0);
		}
		if ("%".equals(unit)) { //$NON-NLS-1$
			return new PercentageField(0);
		}
		if ("bytes".equals(unit)) { //$NON-NLS-1$
			return new ByteField(0);
		}
		return new NormalizedScientificNotationField(0, 1);
	}

}
