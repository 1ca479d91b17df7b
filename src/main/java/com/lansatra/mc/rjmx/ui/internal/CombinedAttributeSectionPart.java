/*
 * Base for a combined section whose content follows a set of MRI attributes kept in one
 * AttributeModel. setFormInput stores the connection handle and pushes it into the model. The
 * accessible page is built from that model and from whatever handle is set when the client is
 * created. Attribute edits and XML state both go through the model, and the superclass handles the
 * section-level settings first.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.ui.IAttributeVisualizer;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.w3c.dom.Element;

public abstract class CombinedAttributeSectionPart extends CombinedSectionPart
		implements IAttributeVisualizer {

	private IConnectionHandle m_connectionHandle;
	private final AttributeModel m_attributeModel = new AttributeModel();

	public CombinedAttributeSectionPart(Composite parent, FormToolkit toolkit, int style,
			String sectionIdentifier) {
		super(parent, toolkit, style, sectionIdentifier);
	}

	protected AttributeModel getAttributeModel() {
		return m_attributeModel;
	}
	
	protected IConnectionHandle getConnectionHandle() {
		return m_connectionHandle;
	}

	@Override
	public boolean setFormInput(Object input) {
		if (input instanceof IConnectionHandle) {
			m_connectionHandle = (IConnectionHandle) input;
			getAttributeModel().setConnectionHandle(getConnectionHandle());
			return true;
		}
		return false;
	}

	@Override
	protected AccessibleComposite createAccessibleComposite(Composite parent, FormToolkit formToolkit, FreezeModel freezeModel) throws Exception {
		return new AccessibleAttributeComposite(parent, SWT.NONE, formToolkit, getConnectionHandle(),
				getSite(), getAttributeModel(), freezeModel);
	}

	@Override
	public void dispose() {
		// The model is emptied before the superclass disposes the toolbar action and the page
		// controls.
		clear();
		super.dispose();
	}

	@Override
	protected void exportExtraToXml(Element node) {
		super.exportExtraToXml(node);
		getAttributeModel().exportToXml(node);
	}

	@Override
	protected void initializeExtraFromXml(Element node) throws Exception {
		super.initializeExtraFromXml(node);

		// Read the attributes for the attribute model part.
		List<Element> l = XmlToolkit.getChildElementsByTag(node, getAttributeModel()
				.getComponentTag());
		// Only the first child with the model's tag is read; with no such child the model keeps
		// its current attributes.
		if (l.size() > 0) {
			getAttributeModel().initializeFromXml(l.get(0));
		}
	}

	public boolean add(MRI attribute) {
		// Attributes added through this overload start enabled.
		return add(attribute, true);
	}

	public boolean add(MRI mri, boolean enable) {
		return getAttributeModel().add(mri, enable);
	}

	public boolean remove(MRI attribute) {
		return getAttributeModel().remove(attribute);
	}

	public List<MRI> getAttributeDescriptors() {
		// The descriptor array is wrapped as a fixed-size list, so add or remove on the returned
		// list throws.
		return Arrays.asList(getAttributeModel().getAttributeDescriptors());
	}

	public void clear() {
		getAttributeModel().clear();
	}
	
	public Control getControl() {
		return getSection();
	}
}
