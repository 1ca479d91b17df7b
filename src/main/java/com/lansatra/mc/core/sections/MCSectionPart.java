package com.lansatra.mc.core.sections;

import com.lansatra.mc.core.ui.MCToolBarManager;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A form part owning a Forms section with a tool bar in its title bar. Adding the part to a
 * managed form initializes it: {@link #initialize(IManagedForm)} calls {@link #initializePart()},
 * so the form input must be set before.
 */
public abstract class MCSectionPart extends SectionPart {
	/** The key of the section's help context id in the section's data. */
	private static final String HELP_CONTEXT_KEY = "org.eclipse.ui.help"; //$NON-NLS-1$

	private final FormToolkit m_toolkit;
	private final MCToolBarManager m_toolBarManager;
	private String m_sectionIdentifier;

	public MCSectionPart(Composite parent, FormToolkit toolkit, int style, String sectionIdentifier) {
		super(parent, toolkit, style);
		m_toolkit = toolkit;
		m_sectionIdentifier = sectionIdentifier;
		m_toolBarManager = new MCToolBarManager(getSection());
		setHelpContextID(sectionIdentifier);
		initializeSection(getSection());
	}

	/**
	 * Called at construction, once the section and its tool bar exist.
	 */
	protected abstract void initializeSection(Section section);

	@Override
	public void initialize(IManagedForm form) {
		super.initialize(form);
		initializePart();
	}

	/**
	 * Called when the part is added to a managed form; brings the tool bar up to date.
	 */
	public void initializePart() {
		m_toolBarManager.update();
	}

	public String getSectionIdentifier() {
		return m_sectionIdentifier;
	}

	public void setSectionIdentifier(String sectionIdentifier) {
		m_sectionIdentifier = sectionIdentifier;
	}

	public void setHelpContextID(String helpContextId) {
		getSection().setData(HELP_CONTEXT_KEY, helpContextId);
	}

	public MCToolBarManager getMCToolBarManager() {
		return m_toolBarManager;
	}

	public FormToolkit getFormToolkit() {
		return m_toolkit;
	}

	/**
	 * Disposes the section with the part.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (!getSection().isDisposed()) {
			getSection().dispose();
		}
	}
}
