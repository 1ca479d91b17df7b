/*
 * Shows a table of attributes with their last, minimum, maximum and average values, each read from
 * a per-attribute ValueStatistics entry. The constructor attaches a listener to the attribute
 * model. Each attribute already in the model or added later gets an entry seeded from the
 * subscription service's last event, plus a value listener; a removed attribute loses both. Value
 * events are posted to the UI thread and folded into the statistics. They trigger a table refresh
 * unless the freeze model is frozen. The inner content provider turns each entry into display
 * strings, and the side panel adds or removes attributes, resets the statistics and toggles
 * timestamps and unformatted numbers.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.string.StringToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.services.ServiceException;
import com.lansatra.mc.rjmx.subscription.IMRIValueListener;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIMetaDataToolkit;
import com.lansatra.mc.rjmx.subscription.MRIValue;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.ui.fields.AbstractFieldTableContentProvider;
import com.lansatra.mc.ui.fields.FieldToolkit;
import com.lansatra.mc.ui.misc.DisplayToolkit;
import com.lansatra.mc.ui.misc.IToolTipTextProvider;
import com.lansatra.mc.ui.model.fields.Field;
import com.lansatra.mc.ui.model.fields.Row;
import com.lansatra.mc.ui.model.fields.StringField;
import com.lansatra.mc.ui.model.fields.StructuredRowSelection;
import com.lansatra.mc.ui.site.SectionSite;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A visual attribute inspector.
 * 
 */
public class AccessibleAttributeComposite extends AccessibleComposite {

	/**
	 * Turns the attribute model into rows of MRI and each MRI into six column strings. The strings
	 * are in the same order as FIELD_PROTOTYPES.
	 */
	private final class AttributeFieldTableContentProvider extends
			AbstractFieldTableContentProvider {

		/**
		 * The time-only format uses the default locale. The integer format is used for
		 * whole-number types. For example, 1234567 renders as "1,234,567" in an English locale.
		 */
		private final DateFormat dateFormat = DateFormat.getTimeInstance();
		private final NumberFormat format = NumberFormat.getIntegerInstance();
		private final NumberFormat numberFormat = NumberFormat.getNumberInstance();

		public AttributeFieldTableContentProvider() {
			super();
		}

		@Override
		public Object[] getColumnObject(Object inputRowElement) {
			// The columns are display name, last, minimum, maximum, average and attribute path.
			// The average has no timestamp of its own, so it is shown with the last value's
			// timestamp.
			if (inputRowElement instanceof MRI) {
				MRI attribute = (MRI) inputRowElement;
				ValueStatistics statistics = getValueStatistics(attribute);
				if (statistics != null) {
					return new Object[] {
							MRIMetaDataToolkit.getDisplayName(
									getConnectionHandle(), attribute),
							buildValueTimestampString(statistics.getLastValue(),
									statistics.getLastTimestamp()),
							buildValueTimestampString(
									statistics.getMinimumValue(),
									statistics.getMinimumTimestamp()),
							buildValueTimestampString(
									statistics.getMaximumValue(),
									statistics.getMaximumTimestamp()),
							buildValueTimestampString(
									statistics.getAverageValue(),
									statistics.getLastTimestamp()),
							MBeanPropertiesOrderer
									.getAttributePath(attribute) };
				}
			}
			// This is used when the element is not an MRI or has no statistics entry, such as a
			// row drawn after its attribute was removed. It still returns six entries, one per
			// field.
			return new Object[] { "", "", "", "", "", "" };
		}

		private String buildValueTimestampString(Object value, long timeStamp) {
			// Null counts as unavailable too, for example an entry seeded with
			// ValueStatistics(null, 0) when no event had been received yet. The timestamp is
			// ignored in this case.
			if (value == MRIValue.UNAVAILABLE_VALUE || value == null) {
				return MRIValue.UNAVAILABLE_VALUE.toString();
			} else if (!showTimeStamps()) {
				return buildValue(value);
			} else {
				// For example, value 42 with timestamps on gives "42 @ 10:15:30" under an English
				// time format.
				StringBuilder sb = new StringBuilder(buildValue(value));
				sb.append(" @ ");
				sb.append(dateFormat.format(new Date(timeStamp)));
				return sb.toString();
			}
		}
		
		private String buildValue(Object value) {
			// Non-numbers, and all values in unformatted mode, go through StringToolkit.toString
			// without locale formatting.
			if (showUnformatedValues() || !(value instanceof Number)) {
				return StringToolkit.toString(value);
			} else {
				// Floating types and BigDecimal use the general number format, which keeps at most
				// three fraction digits by default. For example, 3.14159 becomes "3.142".
				if (value instanceof Double || value instanceof Float
						|| value instanceof BigDecimal) {
					return numberFormat.format(value);
				} else {
					return format.format(value);
				}
					
			}
		}

		@Override
		public Object[] getRowElements(Object inputElement) {
			// Any other input, including null, yields no rows.
			if (inputElement instanceof AttributeModel) {
				AttributeModel attributeModel = (AttributeModel) inputElement;
				return attributeModel.getAttributeDescriptors();
			} else {
				return new Object[] {};
			}
		}

	}

	/**
	 * Set to the number of fields created in the static block, which is six.
	 */
	public final static int FIELD_COUNT;

	public final static Field FIELD_ATTRIBUTE;
	public final static Field FIELD_VALUE;
	public final static Field FIELD_MINIMUM;
	public final static Field FIELD_MAXIMUM;
	public final static Field FIELD_AVERAGE;
	public final static Field FIELD_ATTRIBUTE_SPECIFICATION;

	/**
	 * The column order defined here must match the order of the array built in getColumnObject.
	 */
	private static Field[] FIELD_PROTOTYPES;
	static {
		// Each StringField takes the next index, 0 to 5, so a field's index equals its position in
		// the column array.
		int fieldCount = 0;

		// Create fields.
		FIELD_ATTRIBUTE = new StringField(fieldCount++);
		FIELD_VALUE = new StringField(fieldCount++);
		FIELD_MINIMUM = new StringField(fieldCount++);
		FIELD_MAXIMUM = new StringField(fieldCount++);
		FIELD_AVERAGE = new StringField(fieldCount++);
		FIELD_ATTRIBUTE_SPECIFICATION = new StringField(fieldCount++);
		FIELD_COUNT = fieldCount;

		// Initialize fields.
		FieldToolkit.initializeFields(
				"com.lansatra.mc.rjmx.ui.internal.fields", //$NON-NLS-1$
				AccessibleAttributeComposite.class);
		// These are relative weights: the name and path columns get twice the width of each value
		// column (100 against 50).
		FIELD_ATTRIBUTE.setWidthWeight(100);
		FIELD_VALUE.setWidthWeight(50);
		FIELD_MINIMUM.setWidthWeight(50);
		FIELD_MAXIMUM.setWidthWeight(50);
		FIELD_AVERAGE.setWidthWeight(50);
		FIELD_ATTRIBUTE_SPECIFICATION
				.setWidthWeight(100);

		// Create prototypes.
		FIELD_PROTOTYPES = new Field[] { FIELD_ATTRIBUTE, FIELD_VALUE,
				FIELD_MINIMUM, FIELD_MAXIMUM, FIELD_AVERAGE,
				FIELD_ATTRIBUTE_SPECIFICATION };
	}

	private IConnectionHandle m_connectionHandle;
	private AttributeModel m_attributeModel;
	/**
	 * Holds an entry only for attributes currently subscribed through the model listener. It is
	 * shared by that listener, the value listener, the content provider, the tooltip and the clear
	 * button.
	 */
	private Map<MRI, ValueStatistics> m_valueStatistics;
	/**
	 * Both flags are read by the content provider when the table refreshes.
	 */
	private boolean m_showTimestamp;
	private boolean m_unformattedValues;

	/**
	 * Constructs a new composite.
	 * 
	 * @param parent
	 *            A composite control which will be the parent of the new
	 *            instance (cannot be null)
	 * @param style
	 *            The style of control to construct
	 * @param formToolkit
	 *            The toolkit providing UI services.
	 * @param connectionHandle
	 *            The connection handle.
	 * @param site
	 *            The section site to which the composite belongs.
	 * @param attributeModel
	 *            A data model.
	 * @param freezeModel
	 *            A freeze model.
	 * @throws ServiceException
	 *             Could not instantiate attribute subscription service.
	 */
	public AccessibleAttributeComposite(Composite parent, int style,
			FormToolkit formToolkit, IConnectionHandle connectionHandle,
			SectionSite site, AttributeModel attributeModel,
			FreezeModel freezeModel) throws ServiceException {
		// The superclass constructor calls createFieldTableContentProvider and
		// createControlComposite before the assignments below run. The fields here are therefore
		// still null or false at that point, and the button listeners read them only later, when
		// clicked.
		super(parent, style, formToolkit, site, FIELD_PROTOTYPES, freezeModel);

		m_connectionHandle = connectionHandle;
		m_attributeModel = attributeModel;
		// The map must exist before the model listener is created, because its initializer block
		// fills the map straight away.
		m_valueStatistics = new HashMap<MRI, ValueStatistics>();
		Table table = getFieldTableViewer().getTable();

		table.addMouseTrackListener(new TableToolTipMouseTrackAdapter(table,
				new IToolTipTextProvider() {

					private final AttributeDescriptorToolTipTextProvider attributeToolTipTextProvider = new AttributeDescriptorToolTipTextProvider(
							getConnectionHandle());

					@Override
					public String getToolTipText(Object obj) {
						final MRI attribute = (MRI) ((Row) obj).getElement();
						// When not frozen, the tooltip comes from the provider's live lookup. When
						// frozen, it is built from the last value stored in the statistics, which
						// stops changing on screen while frozen.
						if (!getFreezeModel().isFreezed()) {
							return attributeToolTipTextProvider
									.getToolTipText(attribute);
						}
						// While frozen, show the last recorded value.
						return attributeToolTipTextProvider
								.getAttributeDescriptorToolTipText(
										attribute,
										m_valueStatistics.get(attribute)
												.getLastValue());
					}
				}));
		// Register change listeners.
		final ISubscriptionService subscriptionService = getConnectionHandle()
				.getServiceOrThrow(ISubscriptionService.class);

		m_attributeModel.addAttributeModelListener(new IAttributeModelListener() {

					// One listener instance serves every attribute, so removeMRIValueListener can
					// detach exactly the object that was added. As a field initializer it runs
					// before the initializer block below, so it is already set when addAttribute
					// registers it.
					private final IMRIValueListener m_attributeValueListener = new IMRIValueListener() {

						public void valueChanged(final MRIValueEvent event) {
							// The update is posted to the table's display thread, because the
							// viewer refresh must run on the SWT UI thread.
							DisplayToolkit.safeAsyncExec(table,
									new Runnable() {
										public void run() {
											final MRI attribute = event
													.getSubscriptionAttribute();
											ValueStatistics valueStatistics = m_valueStatistics
													.get(attribute);
											// The attribute may have been removed between the
											// event and this runnable, so a missing entry is
											// skipped.
											if (valueStatistics != null) {
												valueStatistics
														.updateStatistics(
																event
																		.getValue(),
																event
																		.getTimestamp());
											}
											// Statistics keep accumulating while frozen; only the
											// redraw is skipped.
											if (!getFreezeModel()
													.isFreezed()) {
												getFieldTableViewer()
														.refresh();
											}
										}
									});

						}
					};

					// Attributes that the model already holds are subscribed to like added ones.
					{
						for (MRI attribute : m_attributeModel.getAttributeDescriptors()) {
							addAttribute(attribute);
						}
					}

					/**
					 * Add a listener to the subscription manager for this
					 * attribute and store the value statistics.
					 * @param attribute 
					 */
					private void addAttribute(MRI attribute) {

						// Seeding from the last event lets a new row show a value at once. With no
						// event, the entry starts as (null, 0), which renders as unavailable.
						MRIValueEvent valueEvent = subscriptionService
								.getLastMRIValueEvent(attribute);
						if (valueEvent == null) {
							m_valueStatistics.put(attribute,
									new ValueStatistics(null, 0));
						} else {
							m_valueStatistics
									.put(attribute, new ValueStatistics(valueEvent
											.getValue(), valueEvent
											.getTimestamp()));
						}
						// The listener is registered after the entry is stored, so the first event
						// finds its entry.
						subscriptionService.addMRIValueListener(attribute,
								m_attributeValueListener);
					}

					/**
					 * Remove the listener from the subscription manager and
					 * remove the value statistics.
					 * @param attribute 
					 */
					private void removeAttribute(MRI attribute) {

						// The listener is detached before the entry is dropped; a runnable already
						// queued then finds no entry and is skipped.
						subscriptionService.removeMRIValueListener(attribute,
								m_attributeValueListener);
						m_valueStatistics.remove(attribute);

					}

					public void attributeAdded(AttributeModelEvent event,
							boolean stateBeforeChange) {
						addAttribute(event.getAttribute());
						getFieldTableViewer().refresh();
					}

					public void attributeRemoved(AttributeModelEvent event) {
						removeAttribute(event.getAttribute());
						// Refresh only while the table still exists, since a removal can arrive
						// after the widget is disposed.
						if (!getFieldTableViewer().getTable().isDisposed()) {
							getFieldTableViewer().refresh();
						}
					}

					// A changed attribute is handled as removing the old MRI and adding the new
					// one. Its statistics therefore restart from the new attribute's last event.
					public void attributeChanged(AttributeModelEvent event) {
						removeAttribute(event.getFromAttribute());
						addAttribute(event.getAttribute());
						getFieldTableViewer().refresh();

					}

				});

		// Input is set last, after entries for the model's current attributes exist, so the first
		// getColumnObject calls find their statistics.
		getFieldTableViewer().setInput(m_attributeModel);
	}

	private IConnectionHandle getConnectionHandle() {
		return m_connectionHandle;
	}

	@Override
	protected AbstractFieldTableContentProvider createFieldTableContentProvider() {
		return new AttributeFieldTableContentProvider();
	}

	@Override
	protected Composite createControlComposite(FormToolkit formToolkit) {
		// Create the control composite.
		ScrolledComposite sc = createControlCompositeWrapper();

		// The buttons and check boxes stack in one column of this composite, and the composite
		// then becomes the scrolled wrapper's content.
		final Composite buttonComposite = formToolkit
				.createComposite(sc);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		buttonComposite.setLayoutData(gridData);

		buttonComposite.setLayout(new GridLayout(1, true));

		// Add the add-attribute button.
		Button addAttributeButton = formToolkit.createButton(buttonComposite,
				Messages.ChartComposite_BUTTON_ADD_TEXT, SWT.NONE);

		GridData addButtonGridData = new GridData(SWT.FILL, SWT.FILL, false,
				false);
		addAttributeButton.setLayoutData(addButtonGridData);

		addAttributeButton.setImage(RJMXUIPlugin.getDefault().getImage(
				"add-obj.gif"));

		addAttributeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AttributeSelectorDialog dialog = new AttributeSelectorDialog(
						buttonComposite.getShell(), true, false);
				// Each selected attribute is handed to the model. This method itself neither
				// subscribes nor refreshes; that work is done in the model listener's
				// attributeAdded.
				MRI[] current = m_attributeModel.getAttributeDescriptors();
				MRI[] selectedAttributes =	dialog.show(
						getConnectionHandle(), new MRI[] {}, current);
				// Set after selection.
				if (selectedAttributes.length > 0) {
					for (MRI attribute : selectedAttributes) {
						m_attributeModel.add(attribute);
					}
				}
			}
		});

		// Add the remove-attribute button.
		Button removeAttributeButton = formToolkit.createButton(
				buttonComposite, 
				Messages.ChartComposite_BUTTON_REMOVE_TEXT,
				SWT.NONE);

		GridData removeButtonGridData = new GridData(SWT.FILL, SWT.FILL, false,
				false);
		removeAttributeButton.setLayoutData(removeButtonGridData);

		removeAttributeButton.setImage(RJMXUIPlugin.getDefault().getImage(
				"remove-obj.png"));

		removeAttributeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				StructuredRowSelection selection = (StructuredRowSelection) getFieldTableViewer()
						.getSelection();
				// remove the selected attributes.
				for (Iterator<?> iterator = selection.iterator(); iterator
						.hasNext();) {
					// Each selected row element is cast to MRI and removed from the model, which
					// triggers the listener's attributeRemoved.
					MRI mri = (MRI) iterator.next();
					m_attributeModel.remove(mri);
				}

			}
		});

		// Add the clear statistics button.
		Button clearStatisticsButton = formToolkit.createButton(buttonComposite,
				Messages.AccessibleAttributeComposite_BUTTON_CLEAR_STATISTICS_LABEL,
				SWT.NONE);

		GridData clearButtonGridData = new GridData(SWT.FILL, SWT.FILL, false,
				false);
		clearStatisticsButton.setLayoutData(clearButtonGridData);
		clearStatisticsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This resets every tracked attribute, not only the selected rows.
				Collection<ValueStatistics> values = m_valueStatistics.values();
				for (ValueStatistics statistics : values) {
					statistics.resetStatistics();					
					getFieldTableViewer().refresh();
				}

			}
		});
		// Add the show timestamps check box.
		Button timestampButton= formToolkit.createButton(buttonComposite,
				Messages.AccessibleAttributeComposite_CHECKBOX_TIMESTAMPS_LABEL,
				SWT.CHECK);
		
		GridData timestampGridData = new GridData(SWT.FILL, SWT.FILL, false,
				false);
		timestampButton.setLayoutData(timestampGridData);
		timestampButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This only stores the flag; column text changes at the next refresh, for example
				// the next value event while not frozen.
				m_showTimestamp = timestampButton.getSelection();
			}
		});
		// This still reads the default false, because the method runs from the superclass
		// constructor before any field is assigned.
		timestampButton.setSelection(m_showTimestamp);
		
		// Add the unformatted values check box.
		Button unformattedButton = formToolkit.createButton(buttonComposite,
				Messages.AccessibleAttributeComposite_CHECKBOX_UNFORMATTED_VALUES_LABEL,
				SWT.CHECK);
		
		GridData unformattedGridData = new GridData(SWT.FILL, SWT.FILL, false,
				false);
		unformattedButton.setLayoutData(unformattedGridData);
		
		unformattedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				m_unformattedValues = unformattedButton.getSelection();
			}
		});
		unformattedButton.setSelection(m_unformattedValues);

		// Wrap in internal scrolled composite.
		wrapControlComposite(sc, buttonComposite);

		// The wrapper, not the button composite, is what the superclass places in the second grid
		// column.
		return sc;
	}

	/**
	 * Returns null for an attribute without an entry, which makes the content provider fall back
	 * to empty columns.
	 */
	private ValueStatistics getValueStatistics(MRI attribute) {
		return m_valueStatistics.get(attribute);
	}
	
	private boolean showTimeStamps() {
		return m_showTimestamp;
	}
	
	private boolean showUnformatedValues() {
		return m_unformattedValues;
	}

}
