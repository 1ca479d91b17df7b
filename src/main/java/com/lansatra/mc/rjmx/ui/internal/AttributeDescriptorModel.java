/*
 * Holds the ordered list of MRIs in an attribute chart and keeps several collaborators in step
 * whenever an attribute is added or removed. These are the chart model's attribute array, the data
 * provider's subscriptions, a subscription listener on each MRI, and, while persistence is on, the
 * persistent data aggregator. The single ExceptionHandler fires all subscription state listeners
 * when any attribute reports an exception, is re-registered or delivers a null value. exportToXml
 * and initializeFromXml round-trip the list with each attribute's enabled flag, the
 * historical-logging flag and the chart settings. Reading from XML goes through add, so each
 * restored attribute is subscribed and listened to like one added by hand.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlEnabled;
import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.services.ServiceException;
import com.lansatra.mc.rjmx.subscription.IMRIValueListener;
import com.lansatra.mc.rjmx.subscription.ISubscriptionService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;
import com.lansatra.mc.rjmx.subscription.internal.AttributeExceptionEvent;
import com.lansatra.mc.rjmx.subscription.internal.AttributeReregisteredEvent;
import com.lansatra.mc.rjmx.subscription.storage.internal.DefaultAttributeStorageService;
import com.lansatra.mc.rjmx.subscription.storage.internal.IAttributeStorageService;
import com.lansatra.mc.rjmx.util.internal.XmlSerializerToolkit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The model of the attributes used in an attribute chart view.
 */
public final class AttributeDescriptorModel extends Observable implements XmlEnabled {

	/**
	 * Callback for changes in an attribute's subscription health, as detected by ExceptionHandler.
	 */
	public static interface ISubscriptionStateListener {
		public void onSubscriptionStateChange();
	}

	/**
	 * One instance is registered with the subscription service for every MRI in the model, so a
	 * problem with any single attribute notifies all state listeners.
	 */
	private static class ExceptionHandler implements IMRIValueListener {

		/**
		 * Plain list: adding the same listener twice makes it fire twice, and remove drops only
		 * one occurrence.
		 */
		private final List<ISubscriptionStateListener> m_subscriptionStateListeners = new ArrayList<ISubscriptionStateListener>();

		public void valueChanged(MRIValueEvent event) {
			if ((event instanceof AttributeExceptionEvent)
					|| (event instanceof AttributeReregisteredEvent) || event.getValue() == null) {
				notifySubscriptionStateListeners();
			}
		}

		public void addSubscriptionStateListener(ISubscriptionStateListener listener) {
			m_subscriptionStateListeners.add(listener);
		}

		public void removeSubscriptionStateListener(ISubscriptionStateListener listener) {
			m_subscriptionStateListeners.remove(listener);
		}

		private void notifySubscriptionStateListeners() {
			// Uses the list's iterator, so a listener that adds or removes listeners during the
			// callback causes a ConcurrentModificationException.
			for (ISubscriptionStateListener iSubscriptionStateListener : m_subscriptionStateListeners) {
				iSubscriptionStateListener.onSubscriptionStateChange();
			}
		}
	}

	/**
	 * Insertion-ordered with no duplicates, because add rejects MRIs already present.
	 */
	private final List<MRI> m_descriptorList = new ArrayList<MRI>();
	private final AttributeChartModel m_attributeChartModel;
	private final ExceptionHandler m_subscriptionExceptionHandler;
	private final DefaultAttributeStorageService m_storageService;
	private final ISubscriptionService m_subscriptionService;

	private static final String XML_ATTRIBUTE_ENABLED = "attributeEnabled";
	private static final String XML_LOG_TO_HISTORICAL_DATA = "logToHistoricalData";

	/**
	 * Read and written only through XML here; it changes no behaviour of this class.
	 */
	private boolean m_logToHistoricalData;
	private boolean m_persistenceEnabled;

	/**
	 * The storage service is cast to DefaultAttributeStorageService because persistence needs its
	 * aggregator, so any other implementation raises ClassCastException here.
	 */
	public AttributeDescriptorModel(IConnectionHandle handle, AttributeChartModel model)
			throws ServiceException {
		m_storageService = (DefaultAttributeStorageService) handle
				.getServiceOrThrow(IAttributeStorageService.class);
		m_subscriptionService = handle.getServiceOrThrow(ISubscriptionService.class);
		m_attributeChartModel = model;
		m_subscriptionExceptionHandler = new ExceptionHandler();
	}

	public void addSubscriptionStateListener(ISubscriptionStateListener listener) {
		m_subscriptionExceptionHandler.addSubscriptionStateListener(listener);
	}

	public void removeSubscriptionStateListener(ISubscriptionStateListener listener) {
		m_subscriptionExceptionHandler.removeSubscriptionStateListener(listener);
	}

	/**
	 * Sends the chart model's current array to the aggregator. This is why add and remove update
	 * that array first, and why they call this method again to refresh the persisted set.
	 */
	public void startPersistence() throws IOException {
		m_storageService.getPersistentDataAggregator().enablePersistence(
				m_attributeChartModel, m_attributeChartModel.getAttributesInTable());
		m_persistenceEnabled = true;
		setChanged();
	}

	public void stopPersistence() throws IOException {
		m_storageService.getPersistentDataAggregator().disablePersistence(m_attributeChartModel);
		m_persistenceEnabled = false;
		setChanged();
	}

	public boolean getPersistenceEnabled() {
		return m_persistenceEnabled;
	}

	private AttributeXYDataProvider getDataProvider() {
		return (AttributeXYDataProvider) m_attributeChartModel.getDataProvider();
	}

	/**
	 * Returns an unmodifiable snapshot; later adds or removes are not reflected in it.
	 */
	public List<MRI> getAttributeDescriptors() {
		ArrayList<MRI> list = new ArrayList<MRI>();
		list.addAll(m_descriptorList);
		return Collections.unmodifiableList(list);
	}

	public MRI[] createAttributeDescriptorArray() {
		return m_descriptorList.toArray(new MRI[m_descriptorList.size()]);
	}

	/**
	 * Steps, in order: update the chart's array, drop the provider subscription, unregister the
	 * listener, and re-persist with the reduced array if persistence is on. Only the chart model's
	 * observers are notified; this model is merely marked changed.
	 */
	public boolean remove(MRI attributeDescriptor) {
		if (m_descriptorList.remove(attributeDescriptor)) {
			m_attributeChartModel.setAttributeDescriptors(createAttributeDescriptorArray());
			if (getDataProvider() != null) {
				getDataProvider().removeSubscriptionAttribute(attributeDescriptor);
			}
			if (m_subscriptionExceptionHandler != null) {
				m_subscriptionService.removeMRIValueListener(attributeDescriptor,
						m_subscriptionExceptionHandler);
			}
			if (getPersistenceEnabled()) {
				try {
					startPersistence();
				} catch (IOException e) {
					throw new RuntimeException("Could not remove " + attributeDescriptor
							+ " from persistence.", e);
				}
			}
			setChanged();
			m_attributeChartModel.notifyObservers();
			return true;
		}
		return false;
	}

	/**
	 * Returns false for an MRI already present. Otherwise the steps mirror remove: update the
	 * array, subscribe through the provider with the enabled flag, register the listener, refresh
	 * persistence, then notify the chart model's observers.
	 */
	public boolean add(MRI attributeDescriptor, boolean enabled) {
		if (m_descriptorList.contains(attributeDescriptor)) {
			return false;
		}
		if (m_descriptorList.add(attributeDescriptor)) {
			m_attributeChartModel.setAttributeDescriptors(createAttributeDescriptorArray());
			if (getDataProvider() != null) {
				getDataProvider().addSubscriptionAttribute(attributeDescriptor, enabled);
			}
			if (m_subscriptionExceptionHandler != null) {
				m_subscriptionService.addMRIValueListener(attributeDescriptor,
						m_subscriptionExceptionHandler);
			}
			if (getPersistenceEnabled()) {
				try {
					m_attributeChartModel.setAttributeDescriptors(createAttributeDescriptorArray());
					startPersistence();
				} catch (IOException e) {
					throw new RuntimeException("Could not remove " + attributeDescriptor
							+ " from persistence.", e);
				}
			}
			setChanged();
			m_attributeChartModel.notifyObservers();
			return true;
		}
		return false;
	}

	/**
	 * Each MRI goes through remove separately, so persistence is refreshed and observers are
	 * notified once per removed element; MRIs not in the model are skipped.
	 */
	public void removeAll(List<MRI> attributeDescriptors) {
		for (MRI descriptor : attributeDescriptors) {
			remove(descriptor);
		}
	}

	/**
	 * Each attribute element gets attributeEnabled set to whether the data provider's current
	 * descriptor set contains it. The historical-logging flag and the chart settings are written
	 * into the same element.
	 */
	public void exportToXml(Element parentNode) {
		Element e = XmlToolkit.createElement(parentNode, getComponentTag());
		Set<MRI> enabled = getDataProvider().getAttributeDescriptors();
		for (MRI ad : m_descriptorList) {
			Element mriElement = XmlSerializerToolkit.exportToXml(ad, e);
			XmlToolkit.setSetting(mriElement, XML_ATTRIBUTE_ENABLED, enabled.contains(ad));
		}
		XmlToolkit.setSetting(e, XML_LOG_TO_HISTORICAL_DATA,
				Boolean.toString(m_logToHistoricalData));
		getChartModel().exportChartModelToXml(e);
	}

	public String getComponentTag() {
		return "chartModel";
	}

	/**
	 * A missing attributeEnabled setting defaults to true. Duplicates in the XML are silently
	 * dropped by add, and observers of this model are notified once after everything is restored.
	 */
	public void initializeFromXml(Element node) throws Exception {
		List<Element> attributeNodes = XmlToolkit.getChildElementsByTag(node,
				"AttributeName");
		for (Element element : attributeNodes) {
			boolean enabled = XmlToolkit.getSetting(element, XML_ATTRIBUTE_ENABLED, true);
			add(XmlSerializerToolkit.createAttributeDescriptorFromXml(element), enabled);
		}
		m_logToHistoricalData = Boolean.valueOf(XmlToolkit.getSetting(node,
				XML_LOG_TO_HISTORICAL_DATA, Boolean.FALSE.toString()));
		getChartModel().initializeChartModelFromXml(node);
		setChanged();
		notifyObservers();
	}

	public AttributeChartModel getChartModel() {
		return m_attributeChartModel;
	}

}
