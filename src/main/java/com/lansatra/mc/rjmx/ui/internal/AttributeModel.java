/*
 * Holds an ordered list of attributes for one connection and notifies registered listeners of each
 * addition, removal and in-place replacement. setConnectionHandle must be called before add, since
 * add asks the metadata service whether an attribute is composite and, if so, adds its children
 * instead. The list is written to XML as an AttributeModel element and read back from
 * AttributeName children through add, so composites are expanded and duplicates skipped again on
 * load.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlEnabled;
import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.IMRIMetaData;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIMetaDataToolkit;
import com.lansatra.mc.rjmx.util.internal.XmlSerializerToolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

class AttributeModel implements XmlEnabled {
	
	private static final String TAG_ATTRIBUTE_MODEL = "AttributeModel";
	
	private IConnectionHandle m_connectionHandle;
	private IMRIMetaDataService m_attributeInfoService;
	/**
	 * Contains no duplicates, because add and change check contains first; add never stores a
	 * composite itself, only its children.
	 */
	private final List<MRI> m_attributes = new ArrayList<MRI>();
	/**
	 * The copy-on-write list lets listeners be added and removed from other threads, also while
	 * listeners are notified.
	 */
	private final List<IAttributeModelListener> m_listeners = new CopyOnWriteArrayList<IAttributeModelListener>();

	public AttributeModel() {
		super();
	}

	public void setConnectionHandle(IConnectionHandle connectionHandle) {
		m_connectionHandle = connectionHandle;
		m_attributeInfoService = m_connectionHandle.getServiceOrDummy(IMRIMetaDataService.class);
	}

	public void clear() {
		// Removing one element at a time makes each removal fire its own event.
		while (!m_attributes.isEmpty()) {
			remove(m_attributes.get(0));
		}
	}

	public boolean add(MRI attribute) {
		return add(attribute, true);
	}
	
	public boolean add(MRI attribute, boolean enabled) {
		if (attribute == null) {
			throw new NullPointerException("You may not add null attributes to an AttributeModel!"); //$NON-NLS-1$
		}
		// The duplicate check comes before composite expansion, and a duplicate returns false
		// without notifying anyone.
		if (m_attributes.contains(attribute)) {
			return false;
		}

		IMRIMetaData info = m_attributeInfoService.getMetaData(attribute);
		if (MRIMetaDataToolkit.isComposite(info)) {
			boolean res = false;
			for (IMRIMetaData child : MRIMetaDataToolkit.getCompositeChildren(
					m_connectionHandle, info)) {
				// The |= makes the result true if any child was newly added; composite children
				// recurse and children already present add nothing.
				res |= add(child.getMRI(), enabled);
			}
			return res;
		} else {
			if (m_attributes.add(attribute)) {
				AttributeModelEvent event = AttributeModelEvent.createAddEvent(this, attribute);
				for (IAttributeModelListener listener : m_listeners) {
					listener.attributeAdded(event, enabled);
				}
				return true;
			}
		}
		return false;
	}

	public boolean remove(MRI attribute) {
		if (m_attributes.remove(attribute)) {
			AttributeModelEvent event = AttributeModelEvent.createRemoveEvent(this, attribute);
			for (IAttributeModelListener listener : m_listeners) {
				listener.attributeRemoved(event);
			}
			return true;
		} else {
			return false;
		}
	}

	public boolean change(MRI fromAttribute, MRI toAttribute) {
		// Fails when fromAttribute is absent or toAttribute is already present; on success
		// toAttribute takes the old position, so the order is kept.
		if (!m_attributes.contains(fromAttribute) || m_attributes.contains(toAttribute)) {
			return false;
		}
		int index = m_attributes.indexOf(fromAttribute);
		m_attributes.remove(index);
		m_attributes.add(index, toAttribute);
		AttributeModelEvent event = AttributeModelEvent.createChangeEvent(
				this, fromAttribute, toAttribute);
		for (IAttributeModelListener listener : m_listeners) {
			listener.attributeChanged(event);
		}
		return true;
	}

	public MRI[] getAttributeDescriptors() {
		// Returns a new array, so changes to it do not alter the model.
		return m_attributes.toArray(new MRI[m_attributes.size()]);
	}

	public boolean contains(MRI attribute) {
		return m_attributes.contains(attribute);
	}

	public void addAttributeModelListener(IAttributeModelListener listener) {
		m_listeners.add(listener);
	}

	public void removeAttributeModelListener(IAttributeModelListener listener) {
		m_listeners.remove(listener);
	}

	
	public void exportToXml(Element parentNode) {
		Element node = XmlToolkit.createElement(parentNode, getComponentTag());
		for (MRI attribute : m_attributes) {
			XmlSerializerToolkit.exportToXml(attribute, node);
		}
	}

	public String getComponentTag() {
		return TAG_ATTRIBUTE_MODEL;
	}

	public void initializeFromXml(Element node) throws Exception {
		List<Element> attributeNodes = XmlToolkit.getChildElementsByTag(node, "AttributeName");
		for (Element e : attributeNodes) {
			add(XmlSerializerToolkit.createAttributeDescriptorFromXml(e));
		}
	}
}
