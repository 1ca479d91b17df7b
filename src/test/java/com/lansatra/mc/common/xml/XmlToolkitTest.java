/*
 * Tests the XML helpers that store named, typed values and attribute settings under elements.
 * Values written with setNameTypeValue are read back through a class factory. Classes the factory
 * refuses, broken value data and missing names all make the read throw DOMException. Most checks
 * write the document as text and parse it again, so they test what survives a save rather than the
 * live DOM.
 */
package com.lansatra.mc.common.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.common.util.DefaultWhitelistClassFactory;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.ui.internal.AttributeColorData;
import com.lansatra.mc.rjmx.ui.internal.GraphSettingRegistry;
import com.lansatra.mc.rjmx.ui.util.DefaultRJMXUIClassFactory;

import java.awt.Color;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class XmlToolkitTest {
	private static final String UID = "test.common";

	/**
	 * Each call makes its own document, so tests never share a tree.
	 */
	private static Element newRoot() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("root");
		document.appendChild(root);
		return root;
	}

	/** Writes the document as text and parses it again, as a saved file would be. */
	private static Element reparse(Element root) throws Exception {
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(root.getOwnerDocument()),
				new StreamResult(writer));
		// Returns the reparsed document element, not a copy of the argument. A caller passing a
		// nested element must look that element up again in the result.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(writer.toString()))).getDocumentElement();
	}

	/**
	 * For example, mri("A") gives attribute Value of test.common:type=A.
	 */
	private static MRI mri(String type) throws Exception {
		return new MRI(new ObjectName("test.common:type=" + type), "Value");
	}

	@Test
	void unlistedOrBrokenValueFailsTheReadAndRegistryKeepsItsMaps() throws Exception {
		MRI mri = mri("A");
		Element node = XmlToolkit.createElement(newRoot(), GraphSettingRegistry.TAG_ATTRIBUTE_COLOR_MANAGER);
		Map<MRI, File> refused = new HashMap<MRI, File>();
		refused.put(mri, new File("x"));
		// Writing the map holding a File value succeeds; only reading it back through the UI class
		// factory must throw.
		XmlToolkit.setNameTypeValue(node, "colorDataMap", refused);
		assertThrows(DOMException.class,
				() -> XmlToolkit.getNameTypeValue(node, "colorDataMap", DefaultRJMXUIClassFactory.getDefault()));

		// The colour and multiplier are registered before the failing initializeFromXml on the
		// same node. Both must still be present afterwards, so a failed read leaves the registry's
		// maps as they were.
		GraphSettingRegistry registry = new GraphSettingRegistry(UID);
		registry.registerUndoableColorChange(mri, Color.ORANGE);
		registry.registerUndoableMultiplierChange(mri, Double.valueOf(3));
		registry.initializeFromXml(node);
		assertEquals(Color.ORANGE, registry.getAWTColor(mri));
		assertEquals(Double.valueOf(3), registry.getMultiplier(mri));

		// An XmlEnabled value whose own read fails, and a missing name, fail as DOMException too
		Element broken = XmlToolkit.createElement(newRoot(), "broken");
		XmlToolkit.setNameTypeValue(broken, "color", new AttributeColorData(Color.RED));
		// Finds the colour data element inside the value named color and removes its red
		// attribute.
		XmlToolkit.getFirstChildNodeByTag(XmlToolkit.getFirstChildNodeByTag(broken, "color"),
				AttributeColorData.TAG_ATTRIBUTE_COLOR_DATA).removeAttribute(AttributeColorData.SETTING_RED_VALUE);
		assertThrows(DOMException.class,
				() -> XmlToolkit.getNameTypeValue(broken, "color", DefaultRJMXUIClassFactory.getDefault()));
		assertThrows(DOMException.class,
				() -> XmlToolkit.getNameTypeValue(broken, "missing", DefaultRJMXUIClassFactory.getDefault()));
	}

	@Test
	void valuesOfEveryKindRoundTrip() throws Exception {
		// The list holds a string with inner and trailing spaces, a null, a Character, an int
		// array, and a String array with a null slot. This checks that each kind keeps its type
		// and content through a save.
		List<Object> list = new ArrayList<Object>();
		list.add("a b ");
		list.add(null);
		list.add(Character.valueOf('x'));
		list.add(new int[] { 1, -2 });
		list.add(new String[] { "p", null });
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put(Long.valueOf(7), list);
		// The empty string here, and the null value stored as nothing below, check that empty and
		// absent values stay distinct after reparsing.
		map.put(Boolean.TRUE, "");
		Element root = newRoot();
		XmlToolkit.setNameTypeValue(root, "map", map);
		XmlToolkit.setNameTypeValue(root, "nothing", null);

		Element read = reparse(root);
		ClassFactory factory = new DefaultWhitelistClassFactory();
		assertNull(XmlToolkit.getNameTypeValue(read, "nothing", factory));
		Map<?, ?> readMap = (Map<?, ?>) XmlToolkit.getNameTypeValue(read, "map", factory);
		assertEquals("", readMap.get(Boolean.TRUE));
		List<?> readList = (List<?>) readMap.get(Long.valueOf(7));
		// List.equals compares arrays by identity. So only the first three items are compared as
		// lists, and the two arrays are compared with assertArrayEquals.
		assertEquals(list.subList(0, 3), readList.subList(0, 3));
		assertArrayEquals((int[]) list.get(3), (int[]) readList.get(3));
		assertArrayEquals((String[]) list.get(4), (String[]) readList.get(4));
	}

	@Test
	void settingsAreAttributesWithDefaults() throws Exception {
		// The element also gets text content and nested children, so the checks show that
		// settings, text and child elements are read separately.
		Element element = XmlToolkit.createElement(newRoot(), "section");
		element.setTextContent("text");
		XmlToolkit.setSetting(element, "title", "T");
		XmlToolkit.setSetting(element, "flag", true);
		XmlToolkit.setSetting(element, "empty", "");
		XmlToolkit.createElement(XmlToolkit.createElement(element, "child"), "child");

		Element read = XmlToolkit.getFirstChildNodeByTag(reparse(element.getOwnerDocument().getDocumentElement()),
				"section");
		assertEquals("T", XmlToolkit.getSetting(read, "title", "d"));
		assertEquals("", XmlToolkit.getSetting(read, "empty", "d"));
		assertEquals("d", XmlToolkit.getSetting(read, "other", "d"));
		// A missing setting returns the given default, even when that default is null.
		assertNull(XmlToolkit.getSetting(read, "other", null));
		assertTrue(XmlToolkit.getSetting(read, "flag", false));
		assertTrue(XmlToolkit.getSetting(read, "other", true));
		// A present setting that is not true reads as false; the default true applies only when
		// the setting is absent.
		assertFalse(XmlToolkit.getSetting(read, "title", true));
		assertEquals("text", XmlToolkit.getStringValue(read));
		// Only direct children count, so the nested grandchild also named child is left out.
		assertEquals(1, XmlToolkit.getChildElementsByTag(read, "child").size());
		assertNull(XmlToolkit.getFirstChildNodeByTag(read, "other"));
	}
}
