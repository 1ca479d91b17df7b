/*
 * Abstract form section that holds two views of the same content as pages of one MCBook, a
 * graphical control and an accessible composite, and shows one page at a time. createClient builds
 * both pages around a shared FreezeModel and picks the page from the global accessibility.mode
 * preference. It then adds the toggle and freeze toolbar actions. Section state (identifier,
 * title, page choice and the global mode at save time) round-trips through XML, with
 * exportExtraToXml and initializeExtraFromXml as subclass hooks. Both XML methods use the toggle
 * action, so they depend on createClient having run first.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlEnabled;
import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.ui.UIPlugin;
import com.lansatra.mc.ui.misc.MCBook;
import com.lansatra.mc.ui.sections.MCClientSectionPart;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.w3c.dom.Element;

public abstract class CombinedSectionPart extends MCClientSectionPart implements XmlEnabled {
	public static final String XML_ATTRIBUTE_SECTION_IDENTIFIER = "sectionIdentifier";
	public static final String XML_ATTRIBUTE_SECTION_TITLE = "sectionTitle";
	public static final String XML_ATTRIBUTE_SHOWING_ACCESSIBLE_MODE = "showingAccessibleMode";
	public static final String XML_ATTRIBUTE_GLOBAL_ACCESSIBLE_MODE = "globalAccessibleMode";
	/**
	 * Created on the first storeProperty; until then getProperty returns null for every key.
	 */
	private Map<String, Object> m_properties;
	private String m_title;
	private MCBook m_book;
	private Control m_graphicalControl;
	private AccessibleComposite m_accessibleControl;
	private ToggleAccessibleControlAction m_toggleAccessibleControlAction;

	public CombinedSectionPart(Composite parent, FormToolkit toolkit, int style,
			String sectionIdentifier) {
		super(parent, toolkit, style, sectionIdentifier);
	}

	public void dispose() {
		// The toggle action is disposed and cleared first, then both pages, and the section itself
		// last.
		if (m_toggleAccessibleControlAction != null) {
			m_toggleAccessibleControlAction.dispose();
			m_toggleAccessibleControlAction = null;
		}
		if (m_graphicalControl != null) {
			m_graphicalControl.dispose();
		}
		if (m_accessibleControl != null) {
			m_accessibleControl.dispose();
		}
		super.dispose();
	}

	protected void updateTitle(String title) {
		m_title = title;
		// The title is kept even when the section is already disposed, so exportToXml still writes
		// it; a null title is shown as empty text.
		if (!getSection().isDisposed()) {
			getSection().setText(m_title == null ? "" : m_title);
			getSection().layout(true, true);
		}
	}

	protected Composite createClient(IManagedForm form, FormToolkit formToolkit, Composite section)
			throws Exception {
		m_book = new MCBook(section, SWT.NO_BACKGROUND);
		formToolkit.adapt(m_book);
		// One FreezeModel is handed to both pages and to the freeze action, so all three share the
		// same freeze state.
		FreezeModel freezeModel = new FreezeModel();
		m_graphicalControl = createGraphicalControl(m_book, formToolkit, freezeModel);
		m_accessibleControl = createAccessibleComposite(m_book, formToolkit, freezeModel);
		updateView(UIPlugin.getDefault().getPreferenceStore().getBoolean(
				"accessibility.mode"));
		addSectionActions(freezeModel);
		return m_book;
	}

	private void addSectionActions(FreezeModel freezeModel) {
		m_toggleAccessibleControlAction = new ToggleAccessibleControlAction(this);
		getMCToolBarManager().add(m_toggleAccessibleControlAction);
		getMCToolBarManager().add(new ToggleFreezeAction(getMCToolBarManager(), freezeModel));
	}

	protected abstract Control createGraphicalControl(Composite parent, FormToolkit formToolkit, FreezeModel freezeModel)
			throws Exception;

	protected abstract AccessibleComposite createAccessibleComposite(Composite parent, FormToolkit formToolkit, FreezeModel freezeModel)
			throws Exception;

	protected void updateView(boolean useAccessibilityMode) {
		if (useAccessibilityMode) {
			m_book.showPage(m_accessibleControl);
		} else {
			m_book.showPage(m_graphicalControl);
		}
	}

	/**
	 * Does nothing by default. Override for extra initialization.
	 */
	protected void initializeSection(Section section) {
	}

	/**
	 * Does nothing by default. Override for adding extra stuff to XML file.
	 */
	protected void exportExtraToXml(Element node) {
	}

	public void exportToXml(Element parentNode) {
		Element node = XmlToolkit.createElement(parentNode, getComponentTag());
		XmlToolkit.setSetting(node, XML_ATTRIBUTE_SECTION_IDENTIFIER, getSectionIdentifier());
		// Dereferences the toggle action, which exists only after createClient.
		XmlToolkit.setSetting(node, XML_ATTRIBUTE_SHOWING_ACCESSIBLE_MODE, m_toggleAccessibleControlAction.isChecked());
		// The global mode is saved next to the per-section choice, so loading can tell whether the
		// preference changed since the save.
		XmlToolkit.setSetting(node, XML_ATTRIBUTE_GLOBAL_ACCESSIBLE_MODE, UIPlugin.getDefault().getPreferenceStore().getBoolean("accessibility.mode"));
		// No title attribute is written for a null title, and a missing attribute reads back as
		// null.
		if (m_title != null) {
			XmlToolkit.setSetting(node, XML_ATTRIBUTE_SECTION_TITLE, m_title);
		}
		exportExtraToXml(node);
	}

	/**
	 * Does nothing by default. Override to read extra information from the XML
	 * file.
	 */
	protected void initializeExtraFromXml(Element node) throws Exception {
	}

	public void initializeFromXml(Element node) throws Exception {
		// A missing identifier becomes "unknown", and the identifier also serves as the help
		// context id.
		setSectionIdentifier(XmlToolkit.getSetting(node, XML_ATTRIBUTE_SECTION_IDENTIFIER,
				"unknown"));
		setHelpContextID(getSectionIdentifier());
		boolean savedShowingAccessibleMode = XmlToolkit.getSetting(node, XML_ATTRIBUTE_SHOWING_ACCESSIBLE_MODE, false);
		boolean savedGlobalAccessibleMode = XmlToolkit.getSetting(node, XML_ATTRIBUTE_GLOBAL_ACCESSIBLE_MODE, false);
		boolean currentGlobalAccessibleMode = UIPlugin.getDefault().getPreferenceStore().getBoolean("accessibility.mode");

		// The saved per-section choice is restored only while the global preference still equals
		// the one at save time; otherwise the current global mode wins. Example: saved showing
		// false, saved global false, current global true gives checked true.
		if (savedGlobalAccessibleMode == currentGlobalAccessibleMode) {
			m_toggleAccessibleControlAction.setChecked(savedShowingAccessibleMode);
		}
		else {
			m_toggleAccessibleControlAction.setChecked(currentGlobalAccessibleMode);
		}
		
		// Runs after setChecked, so the action works from the state chosen just above.
		m_toggleAccessibleControlAction.run();

		updateTitle(XmlToolkit.getSetting(node, XML_ATTRIBUTE_SECTION_TITLE, null));
		
		getMCToolBarManager().update();
		
		// Subclass state is read last, after all section-level settings are applied.
		initializeExtraFromXml(node);
	}

	protected void storeProperty(String key, Object value) {
		if (m_properties == null) {
			m_properties = new HashMap<String, Object>();
		}
		m_properties.put(key, value);
	}

	public Object getProperty(String key) {
		return m_properties != null ? m_properties.get(key) : null;
	}

	public boolean setProperty(String key, Object value) {
		// A String for "title" is stored and shown, and a String for any other key goes to
		// InternalToolkit.unsupportedKey. Any non-String value, null included, throws
		// IllegalArgumentException whatever the key.
		if (value instanceof String) {
			if (key.equals("title")) {
				storeProperty(key, value);
				updateTitle((String) value);
				return true;
			}
			return InternalToolkit.unsupportedKey(key);
		}
		throw new IllegalArgumentException("Unkown property " + key);
	}
}
