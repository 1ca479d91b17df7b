/*
 * Keeps the array of attribute MRIs shown in a chart and carries it, along with the chart
 * settings, through XML. createBundleMetaData writes a chartComposite child holding the exported
 * chart model. importBundleMetaDataFromXml reads the first such child back, restores the chart
 * settings and rebuilds the MRI array from its AttributeName children. setAttributeDescriptors
 * only marks the model changed, so observers hear of a new array when a caller such as the import
 * then calls notifyObservers.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.rjmx.persistence.internal.AttributeBundleModel;
import com.lansatra.mc.rjmx.subscription.MRI;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import se.hirt.greychart.data.ITimestampedData;

/**
 * Chart model with the following extensions: <ul> <li>Keeps
 * tracks of all attributes</li> <li>Exposes them through
 * getAttributesInTable()</li> </ul>
 */
public class AttributeChartModel extends ChartModel<ITimestampedData> implements
		AttributeBundleModel {

	public static final String XML_CHART_COMPOSITE_TAG = "chartComposite";

	/**
	 * Starts as an empty array, so getAttributesInTable returns an empty array rather than null
	 * until descriptors are set.
	 */
	private MRI[] m_descriptors = new MRI[0];

	public AttributeChartModel(GraphSettingRegistry graphSettingsRegistry, IAttributeDataSeriesProvider<ITimestampedData> dataProvider) {
		super(graphSettingsRegistry, dataProvider);
	}

	public Element createBundleMetaData(Element parentElement) {
		Element chartCompositeNode = XmlToolkit.createElement(parentElement,
				XML_CHART_COMPOSITE_TAG);
		exportChartModelToXml(chartCompositeNode);
		return chartCompositeNode;
	}

	/**
	 * Only the first chartComposite child is read; any later ones are ignored.
	 */
	public void importBundleMetaDataFromXml(Element node) {
		List<Element> l = XmlToolkit.getChildElementsByTag(node,
				XML_CHART_COMPOSITE_TAG);
		Element chartCompositeNode = l.get(0);
		if(l.size() > 0) {
			initializeChartModelFromXml(chartCompositeNode);
		}
		ArrayList<MRI> list = new ArrayList<MRI>();
		List<Element> attributeNodes = XmlToolkit.getChildElementsByTag(
				chartCompositeNode, "AttributeName");

		// Each AttributeName child's text is parsed as a qualified MRI name, keeping document
		// order.
		for (int i = 0; i < attributeNodes.size(); i++) {
			list.add(MRI.createFromQualifiedName(XmlToolkit
					.getStringValue(attributeNodes.get(i))));		
		}
		setAttributeDescriptors(list.toArray(new MRI[list.size()]));
		notifyObservers();		
	}

	public MRI[] getAttributesInTable() {
		return m_descriptors;
	}

	/**
	 * The given array reference is stored without copying; callers that still change it afterwards
	 * change what getAttributesInTable returns.
	 */
	public void setAttributeDescriptors(MRI[] attributes) {
		m_descriptors = attributes;
		setChanged();
	}
}
