package com.lansatra.mc.ui.sections;

import com.lansatra.mc.core.sections.MCSectionPart;
import com.lansatra.mc.ui.UIPlugin;
import com.lansatra.mc.ui.site.SectionSite;

import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A section part whose client is made by {@link #createClient} when the part is initialized in a
 * managed form, after its form input is set.
 */
public abstract class MCClientSectionPart extends MCSectionPart {
	private SectionSite m_site;

	public MCClientSectionPart(Composite parent, FormToolkit toolkit, int style, String sectionIdentifier) {
		super(parent, toolkit, style, sectionIdentifier);
	}

	/**
	 * Creates the client of the section.
	 * 
	 * @param section
	 *            the section, the parent of the client
	 */
	protected abstract Composite createClient(IManagedForm form, FormToolkit formToolkit, Composite section)
			throws Exception;

	/**
	 * Creates the client once; if that fails the section shows the error instead.
	 */
	@Override
	public void initializePart() {
		if (getSection().getClient() == null) {
			Control client;
			try {
				client = createClient(getManagedForm(), getFormToolkit(), getSection());
			} catch (Exception e) {
				UIPlugin.getDefault().getLogger().log(Level.SEVERE,
						"Could not create the section " + getSectionIdentifier(), e); //$NON-NLS-1$
				client = getFormToolkit().createLabel(getSection(), e.toString(), SWT.WRAP);
			}
			getSection().setClient(client);
		}
		super.initializePart();
	}

	public SectionSite getSite() {
		if (m_site == null) {
			m_site = new SectionSite(this);
		}
		return m_site;
	}
}
