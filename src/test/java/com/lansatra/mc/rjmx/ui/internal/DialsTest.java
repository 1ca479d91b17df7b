/*
 * Tests the dial dashboard and the single attribute dial, using the form (m_form), the connection
 * handle (s_handle), the probe (m_probe) and the dialog and action helpers of AttributeUITestBase.
 * Each test builds a new DashboardSectionPart or AttributeDial in the shared form and drives it
 * through toolbar actions, XML export and import, the properties dialog or subscription events.
 * spinUntil lets the event loop run until live values or asynchronous UI updates arrive. The last
 * test checks how attribute metadata picks the default value type and multiplier of a new dial.
 */
package com.lansatra.mc.rjmx.ui.internal;

import static com.lansatra.mc.TestToolkit.display;
import static com.lansatra.mc.TestToolkit.spinUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.rjmx.proxy.IProxyNames;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;
import com.lansatra.mc.rjmx.subscription.internal.AttributeToolkit;
import com.lansatra.mc.rjmx.ui.AttributeVisualizerBuilder;
import com.lansatra.mc.ui.dial.DialConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class DialsTest extends AttributeUITestBase {

	/**
	 * Each call builds another dashboard in the same form body, with the connection handle as
	 * input. It is added as a form part so that it takes part in the managed form's lifecycle. The
	 * export test relies on this to hold an original and a copy side by side.
	 */
	private DashboardSectionPart createDashboard() {
		DashboardSectionPart dashboard = new DashboardSectionPart(m_form.getForm().getBody(), m_form.getToolkit(), "test");
		dashboard.setFormInput(s_handle);
		m_form.addPart(dashboard);
		return dashboard;
	}

	/**
	 * Children are indexed in the order their dials were added, so index 1 is the dial from the
	 * second add call.
	 */
	private static AttributeDialSectionPart dial(DashboardSectionPart dashboard, int index) {
		return (AttributeDialSectionPart) dashboard.getChildren().get(index);
	}

	/**
	 * The JVM CPU load attribute of the connection, which is what the toolbar's add action puts on
	 * each new dial (see the first test).
	 */
	private static MRI cpu() {
		return s_handle.getServiceOrDummy(IProxyNames.class).getAttributeDescriptor(IProxyNames.Key.OS_JVM_CPU_LOAD);
	}

	@Test
	void toolbarAddsAndRemovesDialsAndADialRemovesItself() {
		DashboardSectionPart dashboard = createDashboard();
		IAction add = action(dashboard, Messages.DashboardSectionPart_ADD_DIAL_ACTION_TEXT);
		IAction remove = action(dashboard, Messages.DashboardSectionPart_REMOVE_DIAL_ACTION_TEXT);
		// With no dials yet, the toolbar's remove action is disabled.
		assertFalse(remove.isEnabled());
		add.run();
		add.run();
		assertEquals(List.of(cpu(), cpu()), dashboard.getAttributeDescriptors());
		AttributeDialSectionPart first = dial(dashboard, 0);
		// The current needle reads NaN until the first live value reaches the dial, so this waits
		// for the subscription to deliver.
		assertTrue(spinUntil(() -> !Double.isNaN(first.getDialViewer()
				.getDialProvider(AttributeDialSectionPart.KEY_CURRENT_DIAL).getValue()), 5000));
		// The toolbar remove drops the dial added last, which leaves the first one.
		remove.run();
		assertEquals(List.of(first), dashboard.getChildren());
		// A dial's own RemoveAction removes that dial and disposes its section, and the toolbar
		// remove is disabled again once no dial is left.
		dashboard.new RemoveAction(first).run();
		assertTrue(dashboard.getChildren().isEmpty());
		assertTrue(first.getSection().isDisposed());
		assertFalse(remove.isEnabled());
	}

	@Test
	void xmlExportThenImportRebuildsTheDials() throws Exception {
		DashboardSectionPart dashboard = createDashboard();
		dashboard.add(cpu());
		dashboard.add(mri("Label"));
		// Changes made to this configuration object must reach the export, because the copy is
		// expected to show the new multiplier and value type.
		DialConfiguration configuration = dial(dashboard, 1).getDialConfiguration();
		assertTrue(dial(dashboard, 1).setProperty(AttributeVisualizerBuilder.TITLE, "Up"));
		configuration.setMultiplier(0.001);
		configuration.setValueType("time.span.s");
		configuration.setUseWatermark(false);
		assertTrue(dashboard.setProperty(AttributeVisualizerBuilder.TITLE, "Board"));

		DashboardSectionPart copy = createDashboard();
		copy.initializeFromXml(export(dashboard));
		assertEquals(List.of(cpu(), mri("Label")), copy.getAttributeDescriptors());
		AttributeDialSectionPart read = dial(copy, 1);
		assertEquals("Up", read.getDialViewer().getTitle());
		// the value type and multiplier show in the value text; the label's own values are no numbers
		read.processSubscriptionEvent(new MRIValueEvent(s_handle, mri("Label"), 0, 90000L));
		// 90000 times the multiplier 0.001 is 90, which the "time.span.s" value type formats as 1
		// min 30 s. So the text proves that both settings survived the round trip.
		assertTrue(spinUntil(() -> (Messages.AttributeDialSectionPart_CURRENT_DIAL_VALUE_TEXT + ": 1 min 30 s").equals(
				read.getDialInformationViewer().getDialInformationProvider(AttributeDialSectionPart.KEY_CURRENT_DIAL).getText()), 5000));
		// The watermark was switched off before export, so the imported dial has no max needle.
		assertNull(read.getDialViewer().getDialProvider(AttributeDialSectionPart.KEY_MAX_DIAL));
		// The dashboard's TITLE property ends up as the text of its section.
		assertEquals("Board", copy.getSection().getText());
		assertTrue(action(copy, Messages.DashboardSectionPart_REMOVE_DIAL_ACTION_TEXT).isEnabled());
	}

	@Test
	void propertiesDialogReconfiguresTheDial() {
		DashboardSectionPart dashboard = createDashboard();
		dashboard.add(cpu());
		AttributeDialSectionPart dial = dial(dashboard, 0);
		// Runs on the next dialog with the configure title. The test relies on the second and
		// third text fields of that dialog being the title and the multiplier.
		inNextDialog(Messages.AttributeDialSectionPart_CONFIGURE_DIAL_TITLE_TEXT, dialog -> {
			List<Text> texts = find(dialog, Text.class);
			texts.get(1).setText("Load");
			texts.get(2).setText("100");
			press(button(dialog, IDialogConstants.FINISH_LABEL));
		});
		dial.new PropertiesAction().run();
		assertEquals("Load", dial.getDialViewer().getTitle());
		assertEquals(100, dial.getDialConfiguration().getMultiplier());
	}

	/**
	 * With value type "percentage", a value above 1 makes the dial ask, in a dialog, whether to
	 * rescale. Pressing OK there sets the multiplier to 0.01, so 45.0 becomes 0.45. The second
	 * value, 450.0, still gives 4.5, which is above 1, yet the dialog must not come back, so the
	 * counter stays at 1.
	 */
	@Test
	void percentageAboveOneAsksOnceForMultiplier() {
		DashboardSectionPart dashboard = createDashboard();
		dashboard.add(cpu());
		AttributeDialSectionPart dial = dial(dashboard, 0);
		dial.getDialConfiguration().setValueType("percentage");
		int[] asked = new int[1];
		// Re-arms itself every 100 ms, presses OK in any open out-of-range dialog and counts each
		// one it finds.
		Runnable pressOk = new Runnable() {
			public void run() {
				Shell shell = dialog(Messages.AttributeDialSectionPart_DIAL_VALUE_OUT_OF_RANGE_TITLE_TEXT);
				if (shell != null) {
					asked[0]++;
					press(button(shell, IDialogConstants.OK_LABEL));
				}
				display().timerExec(100, this);
			}
		};
		display().timerExec(100, pressOk);
		dial.processSubscriptionEvent(new MRIValueEvent(s_handle, cpu(), 0, 45.0));
		assertTrue(spinUntil(() -> dial.getDialConfiguration().getMultiplier() == 0.01, 5000));
		dial.processSubscriptionEvent(new MRIValueEvent(s_handle, cpu(), 0, 450.0));
		// Leaves half a second for a second dialog to open, if one did.
		spinUntil(() -> false, 500);
		// A negative delay cancels the pending timer, so the runnable stops re-arming after the
		// test.
		display().timerExec(-1, pressOk);
		assertEquals(1, asked[0]);
	}

	/**
	 * Builds a bare AttributeDial, outside any dashboard, on a new model bound to the connection,
	 * with its control in the form body.
	 */
	private AttributeDial createDial(FreezeModel freezeModel) {
		AttributeModel model = new AttributeModel();
		model.setConnectionHandle(s_handle);
		AttributeDial dial = new AttributeDial(model, freezeModel, s_handle);
		dial.createDialControl(m_form.getForm().getBody(), m_form.getToolkit());
		return dial;
	}

	private static double current(AttributeDial dial) {
		return dial.getDialViewer().getDialProvider(AttributeDial.KEY_CURRENT_DIAL).getValue();
	}

	@Test
	void liveValuesMoveTheNeedleByTheMultiplierUnlessFrozen() {
		FreezeModel freezeModel = new FreezeModel();
		AttributeDial dial = createDial(freezeModel);
		List<AttributeChangeEvent> events = new ArrayList<>();
		dial.addAttributeChangeListener(events::add);
		DialConfiguration configuration = new DialConfiguration();
		configuration.setMultiplier(0.5);
		dial.configureDial(configuration, mri("Count"));
		// Configuring the dial fires the first change event, from no attribute to Count.
		assertNull(events.get(0).getOldAttribute());
		assertEquals(mri("Count"), events.get(0).getNewAttribute());
		assertTrue(spinUntil(() -> current(dial) == 750, 5000));

		freezeModel.setFreezed(true);
		m_probe.m_count = 1000;
		spinUntil(() -> false, 500);
		assertEquals(750, current(dial));
		freezeModel.setFreezed(false);
		assertTrue(spinUntil(() -> current(dial) == 500, 5000));
	}

	@Test
	void storedSettingsApplyOnlyToTheSameAttribute() throws Exception {
		AttributeDial dial = createDial(new FreezeModel());
		DialConfiguration stored = new DialConfiguration();
		stored.setTitle("Stored");
		stored.setUseWatermark(false);
		dial.configureDial(stored, mri("Count"));
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("root");
		dial.exportToXml(root);
		// exportToXml appends one child element to the given root, and that element holds the
		// dial's settings.
		Element node = (Element) root.getFirstChild();

		dial.configureDial(new DialConfiguration(), mri("Label"));
		dial.initializeSettingsFromXml(node);
		assertEquals("", dial.getDialViewer().getTitle());
		dial.configureDial(new DialConfiguration(), mri("Count"));
		dial.initializeSettingsFromXml(node);
		assertEquals("Stored", dial.getDialViewer().getTitle());
		assertNull(dial.getDialViewer().getDialProvider(AttributeDial.KEY_MAX_DIAL));
	}

	@Test
	void defaultConfigurationFollowsTheMetadata() {
		IMRIMetaDataService metaData = s_handle.getServiceOrDummy(IMRIMetaDataService.class);
		metaData.setMetaData(mri("Percent"), AttributeToolkit.KEY_UNIT, "%");
		metaData.setMetaData(mri("Bytes"), AttributeToolkit.KEY_UNIT, "bytes");
		metaData.setMetaData(mri("Bytes"), AttributeToolkit.KEY_MULTIPLIER, "1024");
		assertEquals("percentage", defaultConfiguration(mri("Percent")).getValueType());
		assertEquals("bytes", defaultConfiguration(mri("Bytes")).getValueType());
		assertEquals(1024, defaultConfiguration(mri("Bytes")).getMultiplier());
		assertEquals("small.number", defaultConfiguration(mri("Count")).getValueType());
	}

	private static DialConfiguration defaultConfiguration(MRI mri) {
		return AttributeDialConfigurationPage.createDefaultDialConfiguration(s_handle, mri);
	}
}
