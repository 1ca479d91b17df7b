/*
 * Shows a row of dial sub-sections, one per attribute, inside one collapsible dashboard section.
 * All dial viewers share a single refresh controller, which starts whenever a dial is added and
 * stops on dispose. The form input, which is cast to a connection handle, is passed to every dial.
 * Toolbar buttons add a CPU-load dial or drop the last dial. The dial list and the title are saved
 * to XML and restored from it.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlEnabled;
import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.core.sections.MCSectionPart;
import com.lansatra.mc.core.sections.MultiSectionPart;
import com.lansatra.mc.core.ui.MCToolBarManager;
import com.lansatra.mc.ui.dial.RefreshController;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.proxy.IProxyNames;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.ui.AttributeVisualizerBuilder;
import com.lansatra.mc.rjmx.ui.IAttributeVisualizer;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Element;

public class DashboardSectionPart extends MultiSectionPart implements IAttributeVisualizer, XmlEnabled {
	public static final String TAG_DASHBOARD = "dashBoard"; //$NON-NLS-1$
	public static final String XML_ATTRIBUTE_SECTION_IDENTIFIER = "sectionIdentifier"; //$NON-NLS-1$
	private static final String XML_DASHBOARD_TITLE = "title"; //$NON-NLS-1$

	/**
	 * One controller drives every dial viewer. The remove method stops it once no dials remain,
	 * and dispose also stops it.
	 */
	private final RefreshController m_refreshController;
	/**
	 * Given to each dial as it is created and cast to IConnectionHandle by getConnectionHandle, so
	 * adding a dial from the toolbar needs this to be a connection handle.
	 */
	private Object m_input;
	/**
	 * Both toolbar actions stay null until initializeSection runs, and until then the update
	 * methods do nothing.
	 */
	private AddDialAction m_addDialAction;
	private RemoveDialAction m_removeDialAction;
	/**
	 * Filled from XML or from setProperty; a null title is shown as an empty section title.
	 */
	private String m_title;

	/**
	 * Removes the whole dial that contains the visualizer's first attribute, not just that
	 * attribute.
	 */
	public class RemoveAction extends Action {
		private final IAttributeVisualizer m_visualizer;

		public RemoveAction(IAttributeVisualizer visualizer) {
			setImageDescriptor(RJMXUIPlugin.getDefault().getMCImageDescriptor("delete-16.png")); //$NON-NLS-1$
			setText(Messages.DashboardSectionPart_REMOVE_CONTROL_TEXT);
			setToolTipText(Messages.DashboardSectionPart_REMOVE_CONTROL_TEXT);
			m_visualizer = visualizer;
		}

		public void run() {
			List<MRI> list = m_visualizer.getAttributeDescriptors();
			// A visualizer with no attributes makes this a no-op.
			if (!list.isEmpty()) {
				remove(list.get(0));
			}
		}
	}

	class AddDialAction extends Action {
		public AddDialAction() {
			super(
					"", RJMXUIPlugin.getDefault().getMCImageDescriptor("add-obj.gif")); //$NON-NLS-1$ //$NON-NLS-2$
			setToolTipText(Messages.DashboardSectionPart_ADD_DIAL_ACTION_TEXT);
			setText(Messages.DashboardSectionPart_ADD_DIAL_ACTION_TEXT);
			setDisabledImageDescriptor(RJMXUIPlugin.getDefault().getMCImageDescriptor(
					"add-obj-off.gif")); //$NON-NLS-1$
		}

		@Override
		public void run() {
			IProxyNames names = getConnectionHandle().getServiceOrDummy(IProxyNames.class);
			// Every dial added here shows the JVM CPU load attribute; it can be changed later
			// through the dial itself.
			add(names.getAttributeDescriptor(IProxyNames.Key.OS_JVM_CPU_LOAD));
		}
	}

	class RemoveDialAction extends Action {
		public RemoveDialAction() {
			super(
					"", RJMXUIPlugin.getDefault().getMCImageDescriptor("remove-obj.png")); //$NON-NLS-1$ //$NON-NLS-2$
			setToolTipText(Messages.DashboardSectionPart_REMOVE_DIAL_ACTION_TEXT);
			setText(Messages.DashboardSectionPart_REMOVE_DIAL_ACTION_TEXT);
			setDisabledImageDescriptor(RJMXUIPlugin.getDefault().getMCImageDescriptor(
					"remove-obj-off.gif")); //$NON-NLS-1$
		}

		@Override
		public void run() {
			// Drops the last child whatever it shows.
			removeLastDial();
		}
	}

	public DashboardSectionPart(Composite parent, FormToolkit toolkit, String sectionIdentifier) {
		super(parent, toolkit, Section.TITLE_BAR | Section.EXPANDED | Section.TWISTIE, sectionIdentifier);
		m_refreshController = new RefreshController(parent.getDisplay());
	}

	public boolean add(MRI attributeDescriptor) {
		// The identifier comes from the current child count, for example
		// "com.lansatra.mc.console.ui.dashboard.dial2" for a third dial.
		AttributeDialSectionPart dsp = new AttributeDialSectionPart(
				getSectionParent(), getFormToolkit(), createIdentifier(getChildren().size()));
		// Binds the remove button to this dial, so it removes the dial that holds this dial's
		// first attribute.
		dsp.setRemoveAction(new RemoveAction(dsp));

		dsp.setFormInput(m_input);
		dsp.add(attributeDescriptor);
		addSectionPart(dsp);
		// The viewer must be registered before start so the controller refreshes it too.
		getController().add(dsp.getDialViewer());
		getController().start();
		updatePart();
		return true;
	}

	public void removeLastDial() {
		List<SectionPart> children = getChildren();
		// An empty dashboard is left unchanged. Unlike remove, this path does not touch the
		// refresh controller.
		if (children.size() >= 1) {
			SectionPart lastDial = children.get(children.size() - 1);
			removeSectionPart(lastDial);
			updatePart();
		}
	}

	private IConnectionHandle getConnectionHandle() {
		return (IConnectionHandle) m_input;
	}

	private void updatePart() {
		updateAddAction();
		updateRemoveDialAction();
		update();
		// Child sections were added or removed, so the whole form is laid out again.
		getManagedForm().reflow(true);
	}

	public List<MRI> getAttributeDescriptors() {
		ArrayList<MRI> list = new ArrayList<MRI>();
		Iterator<SectionPart> it = getChildren().iterator();
		while (it.hasNext()) {
			// Every child is cast to AttributeDialSectionPart; any other child type throws
			// ClassCastException.
			AttributeDialSectionPart ads = (AttributeDialSectionPart) it.next();
			list.addAll(ads.getAttributeDescriptors());
		}
		// Descriptors come back in dial order, in a read-only list.
		return Collections.unmodifiableList(list);
	}

	/**
	 * Only the first dial holding the descriptor is removed; the result is false when no dial
	 * holds it.
	 */
	public boolean remove(MRI attributeDescriptor) {
		Iterator<SectionPart> it = getChildren().iterator();
		while (it.hasNext()) {
			AttributeDialSectionPart dsp = (AttributeDialSectionPart) it.next();
			if (dsp.getAttributeDescriptors().contains(attributeDescriptor)) {
				removeSectionPart(dsp);
				// For example, removing the only dial leaves zero children and stops the shared
				// refresh.
				if (getChildren().size() == 0) {
					getController().stop();
				}
				updatePart();
				return true;
			}
		}
		return false;
	}

	void updateAddAction() {
		if (m_addDialAction != null) {
			// updatePart runs after each change, so the check keeps the action from being added to
			// the toolbar twice.
			if (!getMCToolBarManager().getActions().contains(m_addDialAction)) {
				getMCToolBarManager().add(m_addDialAction, MCToolBarManager.ALIGN_LEFT);
			}
			m_addDialAction.setEnabled(true);
			getMCToolBarManager().update();
		}
	}

	void updateRemoveDialAction() {
		if (m_removeDialAction != null) {
			if (!getMCToolBarManager().getActions().contains(m_removeDialAction)) {
				getMCToolBarManager().add(m_removeDialAction, MCToolBarManager.ALIGN_CENTER_LEFT);
			}
			// With zero dials the remove button is disabled; after one is added it is enabled
			// again.
			if (getChildren().size() > 0) {
				m_removeDialAction.setEnabled(true);
			} else {
				m_removeDialAction.setEnabled(false);
			}
			getMCToolBarManager().update();
		}
	}

	public Control getControl() {
		return getSection();
	}

	@Override
	public void initializePart() {
		super.initializePart();
		updatePart();
	}

	@Override
	public void dispose() {
		super.dispose();
		getController().stop();
	}

	private RefreshController getController() {
		return m_refreshController;
	}

	public String getComponentTag() {
		return TAG_DASHBOARD;
	}

	/**
	 * Dials that already exist get the new input now. Dials created later take it from m_input.
	 * The method always returns true.
	 */
	public boolean setFormInput(Object input) {
		m_input = input;
		Iterator<SectionPart> it = getChildren().iterator();
		while (it.hasNext()) {
			MCSectionPart mc = (MCSectionPart) it.next();
			mc.setFormInput(input);
		}
		return true;
	}

	@Override
	protected void initializeSection(Section section) {
		// The section starts untitled; updateTitle sets the real text once a title is known.
		section.setText(""); //$NON-NLS-1$
		m_addDialAction = new AddDialAction();
		m_removeDialAction = new RemoveDialAction();
	}

	/**
	 * Writes the identifier and title on one dashboard element and nests each dial's own XML
	 * inside it.
	 */
	public void exportToXml(Element parentNode) {
		Element element = XmlToolkit.createElement(parentNode, getComponentTag());
		XmlToolkit.setSetting(element, XML_ATTRIBUTE_SECTION_IDENTIFIER, getSectionIdentifier());
		XmlToolkit.setSetting(element, XML_DASHBOARD_TITLE, m_title);
		Collection<SectionPart> parts = super.getChildren();
		Iterator<SectionPart> it = parts.iterator();
		while (it.hasNext()) {
			AttributeDialSectionPart part = (AttributeDialSectionPart) it.next();
			part.exportToXml(element);
		}
	}

	/**
	 * Any failure is logged as a warning and not rethrown. Dials restored before the failure stay
	 * in place, and the title is not updated.
	 */
	public void initializeFromXml(Element node) throws Exception {
		try {
			setSectionIdentifier(XmlToolkit.getSetting(
					node, XML_ATTRIBUTE_SECTION_IDENTIFIER, "unknown")); //$NON-NLS-1$
			setHelpContextID(getSectionIdentifier());
			m_title = XmlToolkit.getSetting(node, XML_DASHBOARD_TITLE, ""); //$NON-NLS-1$
			List<Element> attributeNodes = XmlToolkit.getChildElementsByTag(node, "dial"); //$NON-NLS-1$
			for (int i = 0; i < attributeNodes.size(); i++) {
				// Restored dials are numbered by their position in the XML, so five dials get
				// identifiers ending 0 to 4.
				AttributeDialSectionPart dsp = new AttributeDialSectionPart(
						getSectionParent(), getFormToolkit(), createIdentifier(i));
				dsp.setFormInput(m_input);
				// Here the dial joins the dashboard before its own XML is read, whereas add()
				// gives it its attribute before adding it.
				addSectionPart(dsp);
				dsp.initializeFromXml(attributeNodes.get(i));
				dsp.setRemoveAction(new RemoveAction(dsp));
				getController().add(dsp.getDialViewer());
				getController().start();
				// Only the remove button and the section are refreshed per dial; the add button
				// and the form reflow are left to other calls.
				updateRemoveDialAction();
				update();

			}
			updateTitle();
		} catch (Exception e) {
			RJMXUIPlugin.getDefault().getLogger().log(
					Level.WARNING, "Could not initialize dials properly. Will use default dials", e); //$NON-NLS-1$
		}
	}

	private void updateTitle() {
		// Skipped once the section widget is disposed, because SWT throws when text is set on a
		// disposed widget.
		if (!getSection().isDisposed()) {
			getSection().setText(m_title == null ? "" : m_title); //$NON-NLS-1$
			getSection().layout(true, true);
		}
	}

	private static String createIdentifier(int index) {
		// For example, index 0 gives "com.lansatra.mc.console.ui.dashboard.dial0".
		return new StringBuilder("com.lansatra.mc.console.ui.dashboard.dial").append(index).toString(); //$NON-NLS-1$
	}

	public Object getProperty(String key) {
		// No property can be read back; every key gives null.
		return null;
	}

	public boolean setProperty(String key, Object value) {
		// Only the TITLE key with a String value is handled. Any other key, or a non-String title,
		// goes to InternalToolkit.unsupportedKey, and its result is returned.
		if (key.equals(AttributeVisualizerBuilder.TITLE) && value instanceof String) {
			m_title = (String) value;
			updateTitle();
			return true;
		}
		return InternalToolkit.unsupportedKey(key);
	}

	@Override
	protected void initSectionPart(Composite parent) {

	}
}
