/*
 * Hosts an attribute chart for a single connection inside a form section. setFormInput must supply
 * the connection handle before createClient, which builds the data provider, the chart model with
 * its graph settings registry, the descriptor model, the freeze model and the chart, then wires
 * the provider to the chart and adds logging and freeze toolbar actions. Attribute additions and
 * removals go through the descriptor model, and observers are notified only when the list actually
 * changes. XML export and import round-trip the section identifier and the model, and title
 * properties map onto the chart model and its axes.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlEnabled;
import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.storage.internal.IAttributeStorageService;
import com.lansatra.mc.rjmx.ui.AttributeVisualizerBuilder;
import com.lansatra.mc.rjmx.ui.IAttributeVisualizer;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.rjmx.ui.misc.DialogToolkit;
import com.lansatra.mc.ui.sections.MCClientSectionPart;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Element;

/**
 * Form part that contains an attribute chart.
 * 
 */
public class ChartSectionPart extends MCClientSectionPart
	implements IAttributeVisualizer, XmlEnabled {

	public static final String TAG_CHART_SECTION_PART = "ChartSectionPart";
	public static final String SECTION_TITLE = "AbstractAttributeVisualizerTitle";
	/**
	 * XML setting key under which the section identifier is stored.
	 */
	public static final String XML_ATTRIBUTE_SECTION_IDENTIFIER = "sectionIdentifier";
	/**
	 * This and the chart fields stay null until createClient runs.
	 */
	private AttributeDescriptorModel m_attributeDescriptorModel;
	/**
	 * Set only through setFormInput. Calls that use the handle before then see null.
	 */
	private IConnectionHandle m_connectionHandle;
	private AttributeSubscriptionChart m_chart;
	private AttributeXYDataProvider m_xyDataProvider;

	/**
	 * A checkbox toolbar action; JFace toggles the checked state before calling run, so run sees
	 * the newly requested state.
	 */
	static class LogToHistoricalDataAction extends Action {

		private final AttributeDescriptorModel m_model;
		private final Shell m_shell;

		public LogToHistoricalDataAction(Shell shell, AttributeDescriptorModel model) {
			super(Messages.ChartSectionPart_LOG_CHECKBOX_TEXT, IAction.AS_CHECK_BOX);
			m_model = model;
			m_shell = shell;
			setImageDescriptor(RJMXUIPlugin.getDefault().getMCImageDescriptor(
					"persistence-toggle-on-16.gif"));
			setDisabledImageDescriptor(RJMXUIPlugin.getDefault().getMCImageDescriptor(
					"persistence-toggle-off-16.gif"));
			setToolTipText(Messages.ChartSectionPart_TOOLTIP_TOGGLE_LOGGING_TEXT);
			setId("log.to.historical.data");
		}

		@Override
		public void run() {
			try {
				if (isChecked()) {
					m_model.startPersistence();
				} else {
					m_model.stopPersistence();
				}
				// Observers are notified so the toolbar observer in addLoggingAction resyncs with
				// the model.
				m_model.notifyObservers();
			} catch (IOException e) {
				// On failure the checkbox reverts to the model's real persistence flag, so it
				// never shows a state that failed to apply.
				setChecked(m_model.getPersistenceEnabled());
				DialogToolkit.showException(
						m_shell,
						Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_ERROR_TEXT,
						Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_IO_ERROR_MESSAGE,
						e);
			} catch (Exception e) {
				// Any non-IO exception is reported with the multiple-editors message, without the
				// exception details.
				setChecked(m_model.getPersistenceEnabled());
				DialogToolkit
						.showError(
								m_shell,
								Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_ERROR_TEXT,
								Messages.ChartSectionPart_DIALOG_HISTORICAL_DATA_LOGGING_MULTIPLE_EDITORS_ERROR_MESSAGE);
			}
		}

	}

	public ChartSectionPart(Composite parent, FormToolkit toolkit, int style, String sectionIdentifier) {
		super(parent, toolkit, style, sectionIdentifier);
		
	}

	@Override
	protected Composite createClient(IManagedForm form, FormToolkit formToolkit, Composite section) throws Exception {
		// The provider reads stored attribute data from the connection's storage service.
		m_xyDataProvider = new AttributeXYDataProvider(getAttributeStorageService());
		// The registry is keyed by the connection descriptor's GUID and uses the connection's
		// metadata service.
		AttributeChartModel chartModel = new AttributeChartModel(
				new GraphSettingRegistry(getConnectionHandle().getDescriptor().getGUID(),
						getConnectionHandle().getServiceOrDummy(
								IMRIMetaDataService.class)), m_xyDataProvider);
		m_attributeDescriptorModel = new AttributeDescriptorModel(getConnectionHandle(), chartModel);
		FreezeModel freezeModel = new FreezeModel();
		m_chart = new AttributeSubscriptionChart(section, SWT.NONE, formToolkit,
				m_attributeDescriptorModel, getConnectionHandle(), freezeModel);
		// The provider can be wired only after the chart exists, because it needs the grey chart,
		// the registry and the chart itself.
		m_xyDataProvider.setGreyChart(m_chart.getChart());
		m_xyDataProvider.setGraphSettingsRegistry(chartModel.getGraphSettingsRegistry());
		m_xyDataProvider.setChart(m_chart);
		addLoggingAction();
		// The freeze toggle shares freezeModel with the chart.
		getMCToolBarManager().add(new ToggleFreezeAction(getMCToolBarManager(),freezeModel));

		// The chart composite becomes the section's client.
		return m_chart;
	}

	protected AttributeDescriptorModel getModel() {
		return m_attributeDescriptorModel;
	}

	/**
	 * Looked up through the connection handle on each call, so the handle must already be set.
	 */
	protected IAttributeStorageService getAttributeStorageService() {
		return getConnectionHandle().getServiceOrDummy(IAttributeStorageService.class);
	}

	@Override
    protected void initializeSection(Section section) {
	}

	public boolean add(MRI attributeDescriptor) {
		// true is passed to the model's add. The result is true only when the model reports a
		// change, and only then are observers notified.
		return notifyListener(m_attributeDescriptorModel.add(attributeDescriptor, true));
	}

	public boolean remove(MRI attributeDescriptor) {
		return notifyListener(m_attributeDescriptorModel.remove(attributeDescriptor));
	}

	/**
	 * Each attribute is removed in turn, so observers are notified once per removed attribute.
	 */
	public void clear() {
		List<MRI> list = getAttributeDescriptors();
		for (Iterator<MRI> it = list.iterator(); it.hasNext();) {
			remove(it.next());
		}
	}

	public Control getControl() {
		return getSection();
	}

	public List<MRI> getAttributeDescriptors() {
		return m_attributeDescriptorModel.getAttributeDescriptors();
	}

	/**
	 * Skipping notification when nothing changed avoids redundant observer updates.
	 */
	private boolean notifyListener(boolean isListUpdated) {
		if (isListUpdated) {
			m_attributeDescriptorModel.notifyObservers();
		}
		return isListUpdated;
	}

	protected void addLoggingAction() {
		final LogToHistoricalDataAction lhda = new LogToHistoricalDataAction(getSection().getShell(),
				m_attributeDescriptorModel);
		getMCToolBarManager().add(lhda);
		// Every model notification, from this action or elsewhere, resyncs the checkbox with the
		// persistence flag and redraws the toolbar.
		getModel().addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				lhda.setChecked(m_attributeDescriptorModel.getPersistenceEnabled());
				getMCToolBarManager().update();
			}
		});
	}

	protected IConnectionHandle getConnectionHandle() {
		return m_connectionHandle;
	}

	/**
	 * Any input other than an IConnectionHandle returns false and leaves the current handle
	 * unchanged.
	 */
	public boolean setFormInput(Object input) {
		if (input instanceof IConnectionHandle) {
			m_connectionHandle = (IConnectionHandle) input;
			return true;
		}
		return false;
	}

	@Override
	public String getComponentTag() {
		return TAG_CHART_SECTION_PART;
	}

	/**
	 * Writes a ChartSectionPart element holding the section identifier, with the model's XML
	 * nested inside it.
	 */
	public void exportToXml(Element parentNode) {
		Element chartCompositeNode = XmlToolkit.createElement(parentNode, getComponentTag());

		// set chart section identifier
		XmlToolkit.setSetting(chartCompositeNode, XML_ATTRIBUTE_SECTION_IDENTIFIER,
				getSectionIdentifier());

		getModel().exportToXml(chartCompositeNode);
	}

	public void initializeFromXml(Element node) throws Exception {
		// get chart section identifier
		setSectionIdentifier(XmlToolkit.getSetting(node, XML_ATTRIBUTE_SECTION_IDENTIFIER, "unknown"));
        // The help context ID follows the restored identifier, "unknown" when the setting is
        // absent.
        setHelpContextID(getSectionIdentifier());
		
		// Only the first matching model element is used. If there is none, the model is left as it
		// is.
		List<Element> l = XmlToolkit.getChildElementsByTag(node, getModel().getComponentTag());
		if (l.size() > 0) {
			getModel().initializeFromXml(l.get(0));
		}
	}

	/** {@inheritDoc} */
	public Object getProperty(String key) {
		// A null key throws NullPointerException, and unknown keys return null.
		if (key.equals(AttributeVisualizerBuilder.TITLE)) {
			return m_attributeDescriptorModel.getChartModel().getChartTitle();
		} else if (key.equals(AttributeVisualizerBuilder.TITLE_AXIS_Y)) {
			return m_attributeDescriptorModel.getChartModel().getYAxis().getTitle();
		} else if (key.equals(AttributeVisualizerBuilder.TITLE_AXIS_X)) {
			return m_attributeDescriptorModel.getChartModel().getXAxis().getTitle();
		}
		return null;
	}

	/** {@inheritDoc} */
	public boolean setProperty(String key, Object value) {
		// The type check runs before the key is examined, so a null or non-String value throws
		// even for unsupported keys.
		if (!(value instanceof String)) {
			throw new IllegalArgumentException("Property " + key + " must be of type String");
		}
		if (key.equals(AttributeVisualizerBuilder.TITLE)) {
			m_attributeDescriptorModel.getChartModel().setChartTitle((String) value);
			// Each setter notifies the observers of the object it changed: the chart model or the
			// specific axis.
			m_attributeDescriptorModel.getChartModel().notifyObservers();
		} else if (key.equals(AttributeVisualizerBuilder.TITLE_AXIS_Y)) {
			m_attributeDescriptorModel.getChartModel().getYAxis().setTitle((String) value);
			m_attributeDescriptorModel.getChartModel().getYAxis().notifyObservers();
		} else if (key.equals(AttributeVisualizerBuilder.TITLE_AXIS_X)) {
			m_attributeDescriptorModel.getChartModel().getXAxis().setTitle((String) value);
			m_attributeDescriptorModel.getChartModel().getXAxis().notifyObservers();
		} else {
			// Unrecognized keys return whatever InternalToolkit.unsupportedKey reports.
			return InternalToolkit.unsupportedKey(key);
		}
		return true;
	}
}
