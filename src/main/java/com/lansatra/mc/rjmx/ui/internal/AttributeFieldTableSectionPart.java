/*
 * Shows live attribute values from a JMX connection in a table inside a form section, with buttons
 * to add, remove and set attributes, and saves its contents to XML and restores them. Each added
 * MRI becomes an entry in the Dashboard model, which registers one shared value listener with the
 * subscription service. Incoming value events update the entry's last event and notify observers;
 * ViewerRefresher merges bursts of notifications into one delayed table refresh on the UI thread.
 * DashboardProvider turns each entry into column values, and AttributeEventValueField formats the
 * value column by its unit. setFormInput must supply the connection handle before anything reaches
 * getModel, because the model is created lazily from that handle.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlEnabled;
import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.services.ITimingService;
import com.lansatra.mc.rjmx.subscription.IMRIMetaData;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.IMRIValueListener;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIMetaDataToolkit;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;
import com.lansatra.mc.rjmx.subscription.internal.AttributeToolkit;
import com.lansatra.mc.rjmx.subscription.internal.AttributeValueToolkit;
import com.lansatra.mc.rjmx.ui.IAttributeVisualizer;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.rjmx.util.internal.XmlSerializerToolkit;
import com.lansatra.mc.ui.fields.AbstractFieldTableContentProvider;
import com.lansatra.mc.ui.fields.FieldLabelProvider;
import com.lansatra.mc.ui.fields.FieldToolkit;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;
import com.lansatra.mc.ui.misc.DisplayToolkit;
import com.lansatra.mc.ui.misc.IToolTipTextProvider;
import com.lansatra.mc.ui.model.fields.ByteField;
import com.lansatra.mc.ui.model.fields.Field;
import com.lansatra.mc.ui.model.fields.PercentageField;
import com.lansatra.mc.ui.model.fields.Row;
import com.lansatra.mc.ui.model.fields.StringField;
import com.lansatra.mc.ui.model.fields.TicksFields;
import com.lansatra.mc.ui.model.fields.TimeField;
import com.lansatra.mc.ui.model.fields.TimeSpanField;
import com.lansatra.mc.ui.sections.FieldTableViewerSectionPart;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.ReflectionException;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Element;

/**
 * Attribute visualizer showing attribute values in a Table viewer.
 */
public class AttributeFieldTableSectionPart extends FieldTableViewerSectionPart
		implements IAttributeVisualizer, XmlEnabled {

	/**
	 * Element tag written by exportToXml and returned by getComponentTag.
	 */
	public final static String TAG_ATTRIBUTE_TABLE_SECTION_PART = "AttribubteTableSectionPart"; //$NON-NLS-1$
	/**
	 * Setting key that stores the section title in the XML element.
	 */
	public final static String SECTION_TITLE = "AbstractAttributeVisualizerTitle"; //$NON-NLS-1$
	public final static String XML_ATTRIBUTE_SECTION_IDENTIFIER = "sectionIdentifier"; //$NON-NLS-1$

	/**
	 * Observable model of the table rows. It is keyed by MRI and guarded by its own monitor.
	 * Observers are notified from the subscription service's listener callback, so they can run on
	 * threads other than the UI thread.
	 */
	public static final class Dashboard extends Observable {

		/**
		 * Both services are resolved once, from the handle passed to the constructor.
		 */
		private final IMRIMetaDataService m_infoService;
		private final ISubscriptionService m_subscriptionService;

		/*
		 * Synchronized with the use of instance monitor.
		 */
		private final Map<MRI, DashboardEntry> m_entries = new LinkedHashMap<MRI, DashboardEntry>();

		/**
		 * A single listener instance is shared by every subscribed MRI, so remove can unregister
		 * with the same object that add registered.
		 */
		private final IMRIValueListener m_valueListener;

		public Dashboard(IConnectionHandle handle) {
			m_infoService = handle.getServiceOrDummy(IMRIMetaDataService.class);
			m_subscriptionService = handle.getServiceOrDummy(ISubscriptionService.class);

			m_valueListener = new IMRIValueListener() {
				public void valueChanged(MRIValueEvent event) {
					// Notifies only when the event's MRI is still in the model. Events that arrive
					// after a remove are dropped.
					if (update(event)) {
						setChanged();
						notifyObservers();
					}
				}
			};
		}

		/**
		 * Returns a snapshot copy in insertion order. Callers can iterate it while entries are
		 * added or removed concurrently.
		 */
		public synchronized List<DashboardEntry> getDashboardEntries() {
			return Collections.unmodifiableList(new ArrayList<DashboardEntry>(m_entries.values()));
		}

		/**
		 * Adding a duplicate MRI returns false and registers nothing. The entry is stored before
		 * the listener is registered, so an event that arrives immediately finds it in the map.
		 */
		public synchronized boolean add(MRI attributeDescriptor) {
			if (!m_entries.containsKey(attributeDescriptor)) {
				m_entries.put(attributeDescriptor, createDashboardEntry(attributeDescriptor));
				m_subscriptionService.addMRIValueListener(attributeDescriptor, m_valueListener);
				return true;
			}
			return false;
		}

		/**
		 * Returns false if the MRI is not present. Otherwise it drops the entry and unregisters
		 * the shared listener for that MRI.
		 */
		public synchronized boolean remove(MRI attributeDescriptor) {
			if (m_entries.containsKey(attributeDescriptor)) {
				m_entries.remove(attributeDescriptor);
				m_subscriptionService.removeMRIValueListener(attributeDescriptor, m_valueListener);
				return true;
			}
			return false;
		}

		public synchronized void clear() {
			// Keys are copied to an array first because remove changes the map, and iterating the
			// live key set would throw ConcurrentModificationException. The nested remove calls
			// re-enter this monitor, which Java allows.
			for (MRI descriptor : m_entries.keySet().toArray(new MRI[m_entries.size()])) {
				remove(descriptor);
			}
		}

		/**
		 * Replaces the entry's last event under the model lock. The boolean tells the listener
		 * whether observers need notifying.
		 */
		final synchronized boolean update(MRIValueEvent event) {
			DashboardEntry entry = m_entries.get(event.getSubscriptionAttribute());
			if (entry != null) {
				entry.lastValueEvent = event;
				return true;
			}
			return false;
		}

		/**
		 * Seeds the entry with the subscription service's last known event, so a new row can show
		 * a value before the next update arrives.
		 */
		private DashboardEntry createDashboardEntry(MRI descriptor) {
			IMRIMetaData info = m_infoService.getMetaData(descriptor);
			MRIValueEvent event = m_subscriptionService.getLastMRIValueEvent(descriptor);
			return new DashboardEntry(descriptor, info, event);
		}
	}

	/**
	 * Class for storing entry values.
	 * <p>
	 * The last value event is volatile and can therefore be accessed without using synchronization
	 * per dashboard entry.
	 */
	public static final class DashboardEntry {

		public final MRI descriptor;
		public final IMRIMetaData info;
		/**
		 * Written by update under the Dashboard lock and read without it by the content provider
		 * and dialogs, so it is volatile.
		 */
		public volatile MRIValueEvent lastValueEvent;
		public long timeStamp;

		public DashboardEntry(MRI descriptor, IMRIMetaData info, MRIValueEvent event) {
			// These checks run only when assertions are enabled.
			assert (descriptor != null);
			assert (info != null);
			this.info = info;
			this.descriptor = descriptor;
			lastValueEvent = event;
		}
	}

	/**
	 * A factory class to handle creation of attribute values from strings based on the type we want
	 * to create.
	 */
	public final static class AttributeValueFactory {

		/**
		 * Maps a type name to the class whose String constructor parses it. Primitive names such
		 * as "int" map to their wrapper class, since primitives have no constructors.
		 */
		private final Map<String, Class<?>> m_supportedTypes = new HashMap<String, Class<?>>();

		public AttributeValueFactory() {
			m_supportedTypes.put(byte.class.getName(), Byte.class);
			m_supportedTypes.put(boolean.class.getName(), Boolean.class);
			m_supportedTypes.put(short.class.getName(), Short.class);
			m_supportedTypes.put(int.class.getName(), Integer.class);
			m_supportedTypes.put(long.class.getName(), Long.class);
			m_supportedTypes.put(float.class.getName(), Float.class);
			m_supportedTypes.put(double.class.getName(), Double.class);
			m_supportedTypes.put(Byte.class.getName(), Byte.class);
			m_supportedTypes.put(Boolean.class.getName(), Boolean.class);
			m_supportedTypes.put(Short.class.getName(), Short.class);
			m_supportedTypes.put(Integer.class.getName(), Integer.class);
			m_supportedTypes.put(Long.class.getName(), Long.class);
			m_supportedTypes.put(Float.class.getName(), Float.class);
			m_supportedTypes.put(Double.class.getName(), Double.class);
			m_supportedTypes.put(String.class.getName(), String.class);
		}

		/**
		 * Returns null for an unsupported type name or unparseable text. For example,
		 * create("int", "42") returns Integer 42. create("int", "4x") makes the Integer
		 * constructor throw; reflection wraps that as InvocationTargetException, which the second
		 * catch turns into null. The Boolean constructor accepts any text and gives false for
		 * anything other than "true" in any case.
		 */
		public Object create(String type, String dataValue) {
			try {
				if (!m_supportedTypes.containsKey(type)) {
					return null;
				}
				Class<?> attributeClass = m_supportedTypes.get(type);
				Constructor<?> constructor = attributeClass.getConstructor(new Class[] { String.class });
				return constructor.newInstance(dataValue);

			} catch (RuntimeException re) {
				// A RuntimeException is rethrown wrapped rather than treated as a failed
				// conversion.
				throw new RuntimeException(re);
			} catch (Exception e) {
				// The value could not be converted to the requested type
				return null;
			}
		}

		/**
		 * Returns the map's live key set, which the Set button uses to decide whether an
		 * attribute's value type can be edited.
		 */
		public Collection<String> getSupporedTypes() {
			return m_supportedTypes.keySet();
		}
	}

	/**
	 * Column field whose cell object is a whole MRIValueEvent, so formatting can look up the unit
	 * and multiplier from the event's handle and MRI.
	 */
	static final class AttributeEventValueField extends Field {
		/**
		 * Shared formatter instances, selected by unit string. TICKS_FIELD also keeps a
		 * ticks-per-second value for the whole class.
		 */
		private static final TimeSpanField TIME_SPAN_FIELD = new TimeSpanField(0);
		private static final TimeField TIME_FIELD = new TimeField(0);
		private static final ByteField BYTE_FIELD = new ByteField(0);
		private static final PercentageField PERCENTAGE_FIELD = new PercentageField(0);
		private static final TicksFields TICKS_FIELD = new TicksFields(0);

		public AttributeEventValueField(int id) {
			super(id);
			// The cell object is an event rather than plain text, so filtering is switched off for
			// this column.
			setFilterable(false);
		}

		@Override
		public String formatObject(Object object) {
			if (object != null) {
				MRIValueEvent ave = (MRIValueEvent) object;
				Object theValue = ave.getValue();
				String unitString = AttributeToolkit.getUnitString(ave.getConnectionHandle(),
						ave.getSubscriptionAttribute());
				// Numeric values are scaled by the attribute's multiplier before formatting. For
				// example, 2 with a multiplier of 1000 becomes 2000.0. Values that are not
				// numbers, or have no multiplier, pass through unchanged.
				if (theValue instanceof Number) {
					Double factor = AttributeToolkit.getMultiplier(ave.getConnectionHandle(),
							ave.getSubscriptionAttribute());
					if (factor != null) {
						double d = ((Number) theValue).doubleValue() * factor.doubleValue();
						theValue = Double.valueOf(d);
					}
				}
				// A known unit picks a specialised formatter. Otherwise the value is formatted as
				// text, and a null value becomes the string "null".
				if (theValue != null) {
					Field field = getFieldForUnitString(ave.getConnectionHandle(), unitString);
					if (field != null) {
						return field.formatObject(theValue);
					}
				}
				return super.formatObject(String.valueOf(theValue));
			}
			return super.formatObject(null);
		}

		@Override
		public String formatForClipboard(Object object) {
			// Picks the formatter by unit in the same way, but passes the event's value unscaled.
			if (object != null) {
				MRIValueEvent ave = (MRIValueEvent) object;
				String unitString = AttributeToolkit.getUnitString(ave.getConnectionHandle(),
						ave.getSubscriptionAttribute());
				Object value = ave.getValue();
				if (value != null) {
					Field field = getFieldForUnitString(ave.getConnectionHandle(), unitString);
					if (field != null) {
						return field.formatForClipboard(value);
					}
				}
				return defaultFormat(value);
			}
			return defaultFormat(null);
		}

		/**
		 * Maps the unit strings "bytes", "ms", "%", "date" and "ticks" to shared formatters. Any
		 * other unit, or null, gives null.
		 */
		private Field getFieldForUnitString(IConnectionHandle handle, String unitString) {
			if ("bytes".equals(unitString)) {//$NON-NLS-1$
				return BYTE_FIELD;
			} else if ("ms".equals(unitString)) {//$NON-NLS-1$
				return TIME_SPAN_FIELD;
			} else if ("%".equals(unitString)) { //$NON-NLS-1$
				return PERCENTAGE_FIELD;
			} else if ("date".equals(unitString)) { //$NON-NLS-1$
				return TIME_FIELD;
			} else if ("ticks".equals(unitString)) { //$NON-NLS-1$
				initializeTicksPersecond(handle);
				return TICKS_FIELD;
			}
			// else no known formatting, standard formatting will be used.
			return null;
		}

		/**
		 * Looks up ticks per second once, while the shared value is still NaN. If the timing
		 * service does not support the operation, the value is set to negative infinity so the
		 * lookup is not repeated. An IOException is logged and leaves NaN, so the next "ticks"
		 * cell tries again.
		 */
		private void initializeTicksPersecond(IConnectionHandle handle) {
			if (Double.isNaN(TICKS_FIELD.getTicksPerSecond())) {
				try {
					ITimingService timingService = handle.getServiceOrDummy(ITimingService.class);
					TICKS_FIELD.setTickPerSecond(timingService.getTicksPerSecond());
				} catch (UnsupportedOperationException e) {
					TICKS_FIELD.setTickPerSecond(Double.NEGATIVE_INFINITY);
				} catch (IOException e) {
					RJMXUIPlugin.getDefault().getLogger().log(Level.SEVERE, "Problem getting ticks/seconds", e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Content provider that lists Dashboard entries as rows and splits each entry into one object
	 * per column field.
	 */
	public static final class DashboardProvider extends AbstractFieldTableContentProvider {
		public static final int FIELD_COUNT;
		public static final Field FIELD_ATTRIBUTE_DESCRIPTOR_NAME;
		public static final Field FIELD_LAST_ATTRIBUTE_VALUE;
		public static final Field FIELD_TIMESTAMP;
		public static final Field FIELD_ATTRIBUTE_NAME;
		public static final Field FIELD_ATTRIBUTE_UNIT;
		public static final Field FIELD_MBEAN_NAME;

		private final IConnectionHandle m_connectionHandle;

		static {
			// Each field takes the next index, giving 0 through 5 in declaration order, so
			// FIELD_COUNT ends at 6 and sizes the per-row arrays.
			int fieldCount = 0;
			FIELD_ATTRIBUTE_DESCRIPTOR_NAME = new StringField(fieldCount++);
			FIELD_LAST_ATTRIBUTE_VALUE = new AttributeEventValueField(fieldCount++);
			FIELD_TIMESTAMP = new TimeField(fieldCount++);
			FIELD_ATTRIBUTE_NAME = new StringField(fieldCount++);
			FIELD_ATTRIBUTE_UNIT = new StringField(fieldCount++);
			FIELD_MBEAN_NAME = new StringField(fieldCount++);

			FIELD_COUNT = fieldCount;

			// Called after every field exists and before the widths and visibility below are
			// applied.
			FieldToolkit.initializeFields("com.lansatra.mc.rjmx.ui.internal.fields", DashboardProvider.class); //$NON-NLS-1$

			// Only the descriptor name and value columns start visible. The other four start
			// hidden.
			FIELD_ATTRIBUTE_DESCRIPTOR_NAME.setMinWidth(100);
			FIELD_ATTRIBUTE_DESCRIPTOR_NAME.setWidthWeight(188);
			FIELD_ATTRIBUTE_DESCRIPTOR_NAME.setVisible(true);
			FIELD_LAST_ATTRIBUTE_VALUE.setMinWidth(100);
			FIELD_LAST_ATTRIBUTE_VALUE.setWidthWeight(300);
			FIELD_LAST_ATTRIBUTE_VALUE.setVisible(true);
			FIELD_TIMESTAMP.setVisible(false);
			FIELD_TIMESTAMP.setMinWidth(100);
			FIELD_TIMESTAMP.setWidthWeight(188);
			FIELD_ATTRIBUTE_NAME.setVisible(false);
			FIELD_ATTRIBUTE_NAME.setMinWidth(100);
			FIELD_ATTRIBUTE_NAME.setWidthWeight(188);
			FIELD_ATTRIBUTE_UNIT.setVisible(false);
			FIELD_ATTRIBUTE_UNIT.setMinWidth(100);
			FIELD_ATTRIBUTE_UNIT.setWidthWeight(188);
			FIELD_MBEAN_NAME.setVisible(false);
			FIELD_MBEAN_NAME.setMinWidth(200);
			FIELD_MBEAN_NAME.setWidthWeight(188);
		}

		public DashboardProvider(IConnectionHandle handle) {
			m_connectionHandle = handle;
		}

		/**
		 * Fills the array by each field's INDEX rather than by position. The value slot holds the
		 * whole event for AttributeEventValueField, and the timestamp stays null until the entry
		 * has received an event.
		 */
		public Object[] getColumnObject(Object inputRowElement) {
			DashboardEntry entry = (DashboardEntry) inputRowElement;
			IMRIMetaData info = entry.info;
			ObjectName name = info.getMRI().getObjectName();
			Object[] result = new Object[FIELD_COUNT];
			result[FIELD_ATTRIBUTE_DESCRIPTOR_NAME.INDEX] = MRIMetaDataToolkit.getDisplayName(m_connectionHandle,
					info.getMRI());
			result[FIELD_ATTRIBUTE_NAME.INDEX] = info.getMRI().getDataPath();
			result[FIELD_MBEAN_NAME.INDEX] = name == null ? null : name.toString();
			result[FIELD_LAST_ATTRIBUTE_VALUE.INDEX] = entry.lastValueEvent;
			result[FIELD_ATTRIBUTE_UNIT.INDEX] = AttributeToolkit.getUnitString(m_connectionHandle, info.getMRI());
			if (entry.lastValueEvent != null) {
				result[FIELD_TIMESTAMP.INDEX] = entry.lastValueEvent.getTimestamp();
			}
			return result;
		}

		/**
		 * Any input other than a Dashboard gives an empty table.
		 */
		public Object[] getRowElements(Object inputElement) {
			if (inputElement instanceof Dashboard) {
				Dashboard model = (Dashboard) inputElement;
				return model.getDashboardEntries().toArray();
			}
			return new Object[0];
		}
	}

	private static final Field[] FIELD_PROTOTYPES;
	private static final String DIALOG_SET_VALUE_DEFAULT_VALUE = ""; //$NON-NLS-1$

	static {
		// Order in which the fields are handed to the superclass as prototypes. It differs from
		// the field index order used in getColumnObject.
		FIELD_PROTOTYPES = new Field[] { DashboardProvider.FIELD_ATTRIBUTE_DESCRIPTOR_NAME,
				DashboardProvider.FIELD_MBEAN_NAME, DashboardProvider.FIELD_ATTRIBUTE_NAME,
				DashboardProvider.FIELD_LAST_ATTRIBUTE_VALUE, DashboardProvider.FIELD_ATTRIBUTE_UNIT,
				DashboardProvider.FIELD_TIMESTAMP };
	}

	/**
	 * Created lazily by getModel.
	 */
	private Dashboard m_attributeDescriptorModel;

	private IConnectionHandle m_connectionHandle;

	/**
	 * Label provider for rows wrapping DashboardEntry objects. It adds a colour thumbnail in the
	 * first column and delegates fonts and colours to AbstractAttributeLabelProvider, keyed by the
	 * entry's MRI.
	 */
	protected static final class AttributeLabelProvider extends FieldLabelProvider implements ITableFontProvider,
			ITableColorProvider {

		private final IConnectionHandle m_connectionHandle;
		private final GraphSettingRegistry m_registry;
		private final AbstractAttributeLabelProvider m_oldSchool;

		public AttributeLabelProvider(Field[] fields, Table table, IConnectionHandle connectionHandle,
				GraphSettingRegistry registry) {
			super(fields);
			m_connectionHandle = connectionHandle;
			m_registry = registry;
			m_oldSchool = new AbstractAttributeLabelProvider(table, m_connectionHandle);
		}

		protected MRI getDescriptor(Object element) {
			// Expects a Row whose element is a DashboardEntry; any other element fails the cast.
			return ((DashboardEntry) ((Row) element).getElement()).descriptor;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// Only column 0 carries an image. Without a subscription service no image is shown at
			// all.
			if (columnIndex != 0) {
				return null;
			}
			ISubscriptionService service = m_connectionHandle
					.getServiceOrNull(ISubscriptionService.class);
			if (service != null) {
				MRI descriptor = getDescriptor(element);
				// A connected handle with an available MRI shows the registry's colour for it.
				// Otherwise the greyed-out thumbnail marks the row as unavailable.
				if (m_connectionHandle.isConnected() && !service.isMRIUnavailable(descriptor)) {
					return m_registry.getColorThumbnail(descriptor);
				} else {
					return GraphSettingRegistry.getGreyedOutColorThumbnail();
				}
			}
			return null;
		}

		@Override
		public Font getFont(Object element, int columnIndex) {
			return m_oldSchool.getFont(getDescriptor(element), columnIndex);
		}

		public Color getBackground(Object element, int columnIndex) {
			return m_oldSchool.getBackground(getDescriptor(element), columnIndex);
		}

		public Color getForeground(Object element, int columnIndex) {
			return m_oldSchool.getForeground(getDescriptor(element), columnIndex);
		}
	}

	/**
	 * Observer that coalesces model notifications. The first one sets the flag and schedules an
	 * async UI task, which in turn starts a 333 ms timer. When the timer fires it clears the flag
	 * and refreshes, and notifications arriving in between are dropped. The refresh reads the
	 * current model, so the newest values still appear: ten events within 100 ms produce a single
	 * refresh.
	 */
	private final class ViewerRefresher implements Observer {
		private final static int MAX_WAIT_FOR_CONSECUTIVE_UPDATES = 333;
		private volatile boolean m_aboutToUpdate = false;
		private final Viewer m_viewer;

		public ViewerRefresher(final Viewer viewer) {
			m_viewer = viewer;
		}

		public void update(Observable o, Object arg) {
			// Avoid multiple stacked updates from different threads
			if (!m_aboutToUpdate) {
				m_aboutToUpdate = true;
				DisplayToolkit.safeAsyncExec(m_viewer.getControl(), new Runnable() {
					public void run() {
						DisplayToolkit.safeTimerExec(m_viewer.getControl(), MAX_WAIT_FOR_CONSECUTIVE_UPDATES,
								new Runnable() {
									public void run() {
										m_aboutToUpdate = false;
										refreshViewer();
									}
								});
					}
				});
			}
		}
	}

	/**
	 * Constructs a new <code>AttributeFieldTableSectionPart</code> with the supplied parameters.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param toolkit
	 *            the form toolkit
	 * @param style
	 *            the style to use
	 * @param sectionIdentifier
	 *            the identifier of the section
	 */
	public AttributeFieldTableSectionPart(Composite parent, FormToolkit toolkit, int style, String sectionIdentifier) {
		// Hands the field prototypes and the plugin's dialog settings to the superclass.
		super(parent, toolkit, style, sectionIdentifier, FIELD_PROTOTYPES, RJMXUIPlugin.getDefault()
				.getMCDialogSettings());
	}

	/**
	 * Adds the supplied {@link MRI} to the table viewer.
	 * 
	 * @param attributeDescriptor
	 *            {@link MRI} to be added
	 * @return true if successful
	 */
	public boolean add(MRI attributeDescriptor) {
		// Both add and remove go straight to the model, so they return false for a duplicate or an
		// absent MRI. They do not refresh the viewer themselves.
		return getModel().add(attributeDescriptor);
	}

	/**
	 * Removes the supplied {@link MRI} from the table viewer.
	 * 
	 * @param attributeDescriptor
	 *            {@link MRI} to be removed
	 * @return true if successful
	 */
	public boolean remove(MRI attributeDescriptor) {
		return getModel().remove(attributeDescriptor);
	}

	/**
	 * Method to return a List of all the attribute descriptors currently in this table viewer.
	 * 
	 * @return List with one entry per {@link MRI} currently contained in the table viewer.
	 */
	public List<MRI> getAttributeDescriptors() {
		// Builds a new list, so callers such as clear can remove entries while iterating it.
		List<MRI> result = new ArrayList<MRI>();
		for (DashboardEntry de : getModel().getDashboardEntries()) {
			result.add(de.descriptor);
		}
		return result;
	}

	public Control getControl() {
		return getSection();
	}

	@Override
	public void dispose() {
		// Clears the model first, which unregisters the shared listener from every MRI before the
		// widgets are disposed.
		getModel().clear();
		super.dispose();
	}

	@Override
	protected Composite createRightControl(Composite parent) {
		FormToolkit toolkit = getFormToolkit();
		Composite buttonContainer = toolkit.createComposite(parent);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		Button addButton = createAddButton(toolkit, buttonContainer);
		addButton.setLayoutData(gd);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		Button removeButton = createRemoveButton(toolkit, buttonContainer);
		removeButton.setLayoutData(gd);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		Button setButton = createSetButton(toolkit, buttonContainer);
		setButton.setLayoutData(gd);
		// One column with zero margins stacks the Add, Remove and Set buttons vertically in
		// creation order.
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonContainer.setLayout(layout);
		return buttonContainer;
	}

	private Button createSetButton(FormToolkit toolkit, Composite parent) {
		final AttributeValueFactory factory = new AttributeValueFactory();
		final Button button = toolkit.createButton(parent, Messages.AttributeTableSectionPart_BUTTON_SET_VALUE_TEXT,
				SWT.NONE);
		button.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		// Starts disabled. Only the selection listener below enables it.
		button.setEnabled(false);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();
				// Acts only on a single selection. A null value from the dialog means the user
				// cancelled, so nothing is written.
				if (selection.size() == 1) {
					DashboardEntry entry = (DashboardEntry) selection.getFirstElement();
					Object value = askUserForAttributeValue(button.getShell(), entry);
					if (value != null) {
						setAttributeValue(m_connectionHandle, entry.descriptor, value);
					}
				}
			}
		});
		getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if (selection.size() == 1) {
					DashboardEntry entry = (DashboardEntry) selection.getFirstElement();
					// Enabled only for exactly one selected entry that is writable and whose value
					// type the factory can parse from text.
					button.setEnabled(MRIMetaDataToolkit.isWritable(entry.info)
							&& factory.getSupporedTypes().contains(entry.info.getValueType()));
				} else {
					button.setEnabled(false);
				}
			}
		});
		return button;
	}

	private Button createRemoveButton(FormToolkit toolkit, Composite parent) {
		Button button = toolkit.createButton(parent, Messages.AttributeTableSectionPart_BUTTON_REMOVE_TEXT, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel = (IStructuredSelection) getTableViewer().getSelection();
				// Removes every selected entry, then refreshes once rather than once per entry.
				if (!sel.isEmpty()) {
					for (Iterator<?> it = sel.iterator(); it.hasNext();) {
						DashboardEntry dashboardEntry = (DashboardEntry) it.next();
						remove(dashboardEntry.descriptor);
					}
					refreshViewer();
				}
			}
		});
		return button;
	}

	/**
	 * Expands composites breadth first. The list grows while the index loop runs, so children
	 * appended at the end are visited later, and nested composites expand again. For example, [A,
	 * B] with composite A having children A.x and A.y becomes [A, B, A.x, A.y], and B, A.x and A.y
	 * are added in that order. Children are already metadata, so the service lookup is skipped for
	 * them.
	 */
	private void add(MRI[] descriptors) {
		IMRIMetaDataService attributeInfoService = getConnectionHandle().getServiceOrDummy(
				IMRIMetaDataService.class);
		ArrayList<Object> addList = new ArrayList<Object>(Arrays.asList(descriptors));
		for (int i = 0; i < addList.size(); i++) {
			IMRIMetaData info;
			if (addList.get(i) instanceof IMRIMetaData) {
				info = (IMRIMetaData) addList.get(i);
			} else {
				info = attributeInfoService.getMetaData((MRI) addList.get(i));
			}
			if (MRIMetaDataToolkit.isComposite(info)) {
				IMRIMetaData[] children = MRIMetaDataToolkit.getCompositeChildren(getConnectionHandle(), info);
				addList.addAll(Arrays.asList(children));
			} else {
				add(info.getMRI());
			}
		}
	}

	private Button createAddButton(FormToolkit toolkit, final Composite parent) {
		Button b = toolkit.createButton(parent, Messages.AttributeTableSectionPart_BUTTON_ADD_TEXT, SWT.NONE);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AttributeSelectorDialog dialog = new AttributeSelectorDialog(parent.getShell(), true, false);
				// The current MRIs are passed to the dialog. A non-empty result is expanded
				// through add(MRI[]) and followed by one refresh.
				MRI[] current = getAttributeDescriptors().toArray(new MRI[getAttributeDescriptors().size()]);
				MRI[] selectedAttributes = dialog.show(getConnectionHandle(), new MRI[0], current);
				if (selectedAttributes.length > 0) {
					add(selectedAttributes);
					refreshViewer();
				}
			}
		});
		return b;
	}

	/**
	 * Shows an input dialog prefilled with the last received value, or an empty string if none
	 * exists. It returns the parsed object, or null on cancel.
	 */
	protected Object askUserForAttributeValue(Shell shell, final DashboardEntry entry) {
		String enterText;
		String unitString = AttributeToolkit.getUnitString(this.getConnectionHandle(), entry.info.getMRI());
		// Includes the unit in the prompt only when one is known.
		if (unitString != null) {
			enterText = NLS
					.bind(Messages.AttributeTableSectionPart_MESSAGE_ENTER_VALUE_FOR_ATTRIBUTE_WITH_UNIT_PART,
							new Object[] { entry.info.getMRI().getDataPath(), entry.info.getValueType(),
									unitString });
		} else {
			enterText = NLS.bind(Messages.AttributeTableSectionPart_MESSAGE_ENTER_VALUE_FOR_ATTRIBUTE,
					entry.info.getMRI().getDataPath(), entry.info.getValueType());
		}
		String defaultValueString = DIALOG_SET_VALUE_DEFAULT_VALUE;
		final MRIValueEvent lastValueEvent = entry.lastValueEvent;
		if (lastValueEvent != null && lastValueEvent.getValue() != null) {
			defaultValueString = String.valueOf(lastValueEvent.getValue());
		}
		final AttributeValueFactory valueFactory = new AttributeValueFactory();
		InputDialog dialog = new InputDialog(shell, Messages.AttributeTableSectionPart_DIALOG_SET_VALUE_TITLE,
				enterText, defaultValueString, new IInputValidator() {
					// OK stays disabled until the text parses as the attribute's value type. The
					// same factory then converts the accepted text.
					public String isValid(String newText) {
						if (valueFactory.create(entry.info.getValueType(), newText) != null) {
							return null;
						} else {
							return NLS.bind(Messages.AttributeTableSectionPart_MESSAGE_INVALID_TYPE,
									entry.info.getValueType());
						}
					}
				});
		if (dialog.open() == Window.OK) {
			if (dialog.getValue() != null) {
				return valueFactory.create(entry.info.getValueType(), dialog.getValue());
			}
		}
		return null;
	}

	/**
	 * Writes the value through the handle's MBeanServerConnection. Each checked failure is
	 * reported in an error dialog scheduled on the default display; the caller receives no result
	 * either way.
	 */
	private void setAttributeValue(IConnectionHandle connectionHandle, MRI descriptor, Object value) {
		try {
			AttributeValueToolkit.setAttribute(
					connectionHandle.getServiceOrDummy(MBeanServerConnection.class),
					descriptor, value);
		} catch (OperationsException ex) {
			DialogToolkit.showExceptionDialogAsync(Display.getDefault(),
					Messages.AttributeTableSectionPart_ERROR_MESSAGE_PROBLEM_SETTING_ATTRIBUTE, ex);
		} catch (MBeanException ex) {
			DialogToolkit.showExceptionDialogAsync(Display.getDefault(),
					Messages.AttributeTableSectionPart_ERROR_MESSAGE_PROBLEM_SETTING_ATTRIBUTE, ex);
		} catch (ReflectionException ex) {
			DialogToolkit.showExceptionDialogAsync(Display.getDefault(),
					Messages.AttributeTableSectionPart_ERROR_MESSAGE_PROBLEM_SETTING_ATTRIBUTE, ex);
		} catch (IOException ex) {
			DialogToolkit.showExceptionDialogAsync(Display.getDefault(),
					Messages.AttributeTableSectionPart_ERROR_MESSAGE_PROBLEM_SETTING_ATTRIBUTE, ex);
		}
	}

	@Override
	public boolean setFormInput(Object input) {
		// Accepts only a connection handle. Any other input returns false and leaves the current
		// handle as it was.
		if (input instanceof IConnectionHandle) {
			m_connectionHandle = (IConnectionHandle) input;
			return true;
		}
		return false;
	}

	protected final IConnectionHandle getConnectionHandle() {
		return m_connectionHandle;
	}

	@Override
	protected void initializeSection(Section section) {
		// Intentionally not used.
	}

	/**
	 * The first call fixes the model to whatever handle is set at that moment. The Dashboard
	 * constructor calls methods on the handle, so a null handle fails here.
	 */
	protected final Dashboard getModel() {
		if (m_attributeDescriptorModel == null) {
			m_attributeDescriptorModel = new Dashboard(getConnectionHandle());
		}
		return m_attributeDescriptorModel;
	}

	@Override
	protected Composite createTopControl(Composite container) {
		// Intentionally not used.
		return null;
	}

	@Override
	public void initializePart() {
		super.initializePart();
		// Without a connection, the viewer gets no content provider, label provider or input, so
		// the table stays empty.
		if (!getConnectionHandle().isConnected()) {
			return;
		}
		// May be null when no registry service exists. It is passed on unchanged to the label
		// provider.
		GraphSettingRegistry grr = getConnectionHandle().getServiceOrNull(
				GraphSettingRegistry.class);
		getTableViewer().setContentProvider(new DashboardProvider(getConnectionHandle()));
		getTableViewer().setLabelProvider(
				new AttributeLabelProvider(getFields(), getTableViewer().getTable(), getConnectionHandle(), grr));
		getTableViewer().getTable().addMouseTrackListener(
				new TableToolTipMouseTrackAdapter(getTableViewer().getTable(), new IToolTipTextProvider() {
					private final IToolTipTextProvider attributeToolTipTextProvider = new AttributeDescriptorToolTipTextProvider(
							getConnectionHandle());

					public String getToolTipText(Object obj) {
						// Tooltips are looked up by the MRI of the Row's DashboardEntry.
						return attributeToolTipTextProvider.getToolTipText(((DashboardEntry) ((Row) obj).getElement()).descriptor);
					}
				}));
		// Input is set before the refresher is attached, so the first display comes from setInput
		// and later changes come from value events.
		getTableViewer().setInput(getModel());

		getModel().addObserver(new ViewerRefresher(getTableViewer()));
	}

	@Override
	public void refreshPart() {
		super.refreshPart();
		// Refreshes only when the part has been marked stale.
		if (isStale()) {
			refreshViewer();
		}
	}

	protected void refreshViewer() {
		getTableViewer().refresh();
	}

	/**
	 * Writes the title, the section identifier and one child per MRI, in model order.
	 * initializeFromXml reads these back.
	 */
	public void exportToXml(Element parentNode) {
		Element e = XmlToolkit.createElement(parentNode, getComponentTag());
		XmlToolkit.setSetting(e, SECTION_TITLE, getSection().getText());
		XmlToolkit.setSetting(e, XML_ATTRIBUTE_SECTION_IDENTIFIER, getSectionIdentifier());
		for (MRI plottedSubscriptionAttribute : getAttributeDescriptors().toArray(
				new MRI[getAttributeDescriptors().size()])) {
			XmlSerializerToolkit.exportToXml(plottedSubscriptionAttribute, e);
		}
	}

	public void initializeFromXml(Element node) throws MalformedObjectNameException {
		// A missing title gives an empty string and a missing identifier gives "unknown". The
		// identifier also becomes the help context id.
		getSection().setText(XmlToolkit.getSetting(node, SECTION_TITLE, "")); //$NON-NLS-1$
		setSectionIdentifier(XmlToolkit.getSetting(node, XML_ATTRIBUTE_SECTION_IDENTIFIER, "unknown")); //$NON-NLS-1$
		setHelpContextID(getSectionIdentifier());
		// Each "AttributeName" child is turned back into an MRI and added through the model, which
		// needs the connection handle already set.
		List<Element> attributeNodes = XmlToolkit.getChildElementsByTag(node, "AttributeName"); //$NON-NLS-1$
		for (Element element : attributeNodes) {
			add(XmlSerializerToolkit.createAttributeDescriptorFromXml(element));
		}
	}

	public String getComponentTag() {
		return TAG_ATTRIBUTE_TABLE_SECTION_PART;
	}

	/**
	 * Safe to remove while iterating because getAttributeDescriptors returns a separate list.
	 */
	public void clear() {
		for (MRI mri : getAttributeDescriptors()) {
			remove(mri);
		}
	}

	public Object getProperty(String key) {
		// Only "title" is supported. A null key throws NullPointerException.
		if (key.equals("title")) { //$NON-NLS-1$
			return getSection().getText();
		} else {
			return null;
		}
	}

	public boolean setProperty(String key, Object value) {
		if (key.equals("title")) { //$NON-NLS-1$
			// A non-String title throws IllegalArgumentException. A valid one relayouts the
			// section so the new text fits.
			if (value instanceof String) {
				getSection().setText((String) value);
				getSection().layout(true, true);
				return true;
			}
			throw new IllegalArgumentException("Property " + key + " must be a string"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Every other key goes to InternalToolkit.unsupportedKey.
			return InternalToolkit.unsupportedKey(key);
		}
	}
}
