/*
 * Tests GraphSettingRegistry, which answers the colour and multiplier for each MRI from the
 * FileMRIMetaDataDB store under a connection uid, and falls back to defaults otherwise. Changes go
 * in as undoable steps that a commit writes to the store and a rollback returns to the state
 * before the first change. The tests write to and read from the plugin's store service directly to
 * set up and check what the registry sees and saves.
 */
package com.lansatra.mc.rjmx.ui.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.LocalJMXServer;
import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.internal.FileMRIMetaDataDB;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class GraphSettingRegistryTest {
	private static final String MULTIPLIER = GraphSettingRegistry.MULTIPLIER_PROPERTY_KEY;
	private static final String COLOR = GraphSettingRegistry.PROPERTY_COLOR;
	/**
	 * The plugin's store service, shared with the registry; the tests use it to plant stored
	 * values and to inspect what a commit wrote.
	 */
	private final FileMRIMetaDataDB m_store = RJMXPlugin.getDefault().getService(FileMRIMetaDataDB.class);

	private static MRI mri(String attribute) {
		return new MRI("attribute://test.graphsettings:type=T/" + attribute);
	}

	@Test
	void coloursAndMultipliersComeFromTheStoreElseFromDefaults() {
		// A uid unique to this run, so entries stored by earlier runs under another uid cannot
		// show up.
		String uid = "graph-settings-" + System.nanoTime();
		m_store.setMetaData(uid, mri("Stored"), COLOR, "#0ac805");
		m_store.setMetaData(uid, mri("Stored"), MULTIPLIER, "1000");
		GraphSettingRegistry registry = new GraphSettingRegistry(uid);
		// MRIs with nothing stored get default colours in order of first request: A gets red, then
		// B gets green. The stored MRI keeps its stored colour and takes no default slot. Asking
		// for A again returns the same red.
		assertEquals(Color.RED, registry.getAWTColor(mri("A")));
		assertEquals(new Color(10, 200, 5), registry.getAWTColor(mri("Stored")));
		assertEquals(Color.GREEN, registry.getAWTColor(mri("B")));
		assertEquals(Color.RED, registry.getAWTColor(mri("A")));
		assertEquals(1000.0, registry.getMultiplier(mri("Stored")));
		// With no stored multiplier, the registry answers 1.0.
		assertEquals(1.0, registry.getMultiplier(mri("A")));
	}

	@Test
	void changesCommitToTheStoreOrRollBackToTheFirstState() throws Exception {
		// A local JMX server gives a real connection, whose descriptor GUID serves as the uid and
		// whose metadata service is handed to the registry.
		try (LocalJMXServer server = LocalJMXServer.start()) {
			IConnectionHandle handle = server.connect();
			String uid = handle.getDescriptor().getGUID();
			GraphSettingRegistry registry = new GraphSettingRegistry(uid, handle.getServiceOrThrow(IMRIMetaDataService.class));
			MRI a = mri("A");
			registry.registerUndoableMultiplierChange(a, 2.0);
			registry.registerUndoableMultiplierChange(a, 3.0);
			registry.registerUndoableColorChange(a, Color.BLACK);
			registry.registerUndoableColorChange(a, Color.WHITE);
			// Rollback undoes all four changes back to the first state. The commit after it
			// therefore writes nothing, as the null read from the store shows.
			registry.rollback();
			registry.commit();
			assertEquals(1.0, registry.getMultiplier(a));
			assertEquals(Color.RED, registry.getAWTColor(a));
			assertNull(m_store.getMetaData(uid, a, MULTIPLIER));

			registry.registerUndoableMultiplierChange(a, 2.0);
			registry.registerUndoableColorChange(a, Color.BLACK);
			// The commit writes only the last values, as text: "2.0" and "#000000".
			registry.commit();
			assertEquals("2.0", m_store.getMetaData(uid, a, MULTIPLIER));
			assertEquals("#000000", m_store.getMetaData(uid, a, COLOR));
			// A later commit does not write the committed change again, nor a rollback undo it
			m_store.setMetaData(uid, a, MULTIPLIER, "5.0");
			registry.commit();
			registry.rollback();
			// The store keeps the value written directly to it, while the registry still answers
			// its own committed 2.0, so the registry does not read the store again after a commit.
			assertEquals("5.0", m_store.getMetaData(uid, a, MULTIPLIER));
			assertEquals(2.0, registry.getMultiplier(a));
			handle.close();
		}
	}
}
