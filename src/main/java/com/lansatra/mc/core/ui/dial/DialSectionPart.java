package com.lansatra.mc.core.ui.dial;

import com.lansatra.mc.core.sections.MCSectionPart;
import com.lansatra.mc.ui.dial.Dial;
import com.lansatra.mc.ui.dial.DialConfiguration;
import com.lansatra.mc.ui.dial.DialInformationViewer;
import com.lansatra.mc.ui.dial.DialViewer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A section holding one dial. The dial exists from construction on; addDials lets a subclass
 * register its dial providers. A Number given as form input becomes the dial's value.
 */
public abstract class DialSectionPart extends MCSectionPart {
	private final Dial m_dial = new Dial();

	public DialSectionPart(Composite parent, FormToolkit toolkit, int style, String sectionIdentifier) {
		super(parent, toolkit, style, sectionIdentifier);
		getSection().setClient(m_dial.createDialComposite(getSection(), toolkit));
		addDials(getDialViewer(), getDialInformationViewer());
	}

	public abstract void addDials(DialViewer dialViewer, DialInformationViewer infoViewer);

	/**
	 * @return the settings the dial is drawn from, exported with it
	 */
	public abstract DialConfiguration getDialConfiguration();

	public DialViewer getDialViewer() {
		return m_dial.getDialViewer();
	}

	public DialInformationViewer getDialInformationViewer() {
		return m_dial.getDialInformationViewer();
	}

	@Override
	public boolean setFormInput(Object input) {
		if (input instanceof Number) {
			m_dial.setInput(((Number) input).doubleValue());
			return true;
		}
		return super.setFormInput(input);
	}

	public String getDialTitle() {
		return getDialViewer().getTitle();
	}

	/**
	 * The title is kept in the dial's configuration, so the configuration dialog and the XML
	 * export hold it too.
	 */
	public boolean setDialTitle(Object title) {
		getDialConfiguration().setTitle(String.valueOf(title));
		getDialViewer().setTitle(String.valueOf(title));
		return true;
	}

	@Override
	public void dispose() {
		m_dial.dispose();
		super.dispose();
	}
}
