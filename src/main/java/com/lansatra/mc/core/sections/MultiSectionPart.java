package com.lansatra.mc.core.sections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A section part holding child section parts side by side in its client, wrapping to new rows as
 * needed. The children are created with {@link #getSectionParent()} as their parent; this part
 * initializes them in its managed form and disposes them.
 */
public abstract class MultiSectionPart extends MCSectionPart {
	private final Composite m_sectionParent;
	private final List<SectionPart> m_children = new ArrayList<SectionPart>();

	public MultiSectionPart(Composite parent, FormToolkit toolkit, int style, String sectionIdentifier) {
		super(parent, toolkit, style, sectionIdentifier);
		m_sectionParent = toolkit.createComposite(getSection());
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.wrap = true;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		m_sectionParent.setLayout(layout);
		getSection().setClient(m_sectionParent);
		initSectionPart(m_sectionParent);
	}

	/**
	 * Called at construction with the composite that holds the child sections. Does nothing by
	 * default.
	 */
	protected void initSectionPart(Composite parent) {
	}

	/**
	 * @return the composite in which child sections are to be created
	 */
	public Composite getSectionParent() {
		return m_sectionParent;
	}

	/**
	 * @return the child parts, in order; the list cannot be changed
	 */
	public List<SectionPart> getChildren() {
		return Collections.unmodifiableList(m_children);
	}

	/**
	 * Adds the child part, whose section must be in {@link #getSectionParent()}, last. It is
	 * initialized in the managed form of this part, now or when this part joins one.
	 */
	public void addSectionPart(SectionPart part) {
		m_children.add(part);
		if (getManagedForm() != null) {
			part.initialize(getManagedForm());
		}
	}

	/**
	 * Removes the child part and disposes it with its section.
	 */
	public void removeSectionPart(SectionPart part) {
		if (m_children.remove(part)) {
			dispose(part);
		}
	}

	@Override
	public void initialize(IManagedForm form) {
		for (SectionPart child : m_children) {
			child.initialize(form);
		}
		super.initialize(form);
	}

	/**
	 * Lays out the child sections again, after children were added or removed.
	 */
	public void update() {
		if (!m_sectionParent.isDisposed()) {
			m_sectionParent.layout(true, true);
			getSection().layout(true, true);
			if (getManagedForm() != null) {
				getManagedForm().reflow(true);
			}
		}
	}

	@Override
	public void dispose() {
		for (SectionPart child : m_children) {
			dispose(child);
		}
		m_children.clear();
		super.dispose();
	}

	private static void dispose(SectionPart part) {
		part.dispose();
		if (!part.getSection().isDisposed()) {
			part.getSection().dispose();
		}
	}
}
