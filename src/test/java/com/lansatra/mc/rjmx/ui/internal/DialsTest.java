package com.lansatra.mc.rjmx.ui.internal;

import static com.lansatra.mc.TestToolkit.display;
import static com.lansatra.mc.TestToolkit.spinUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.LocalJMXServer;
import com.lansatra.mc.rjmx.proxy.IProxyNames;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIValueEvent;
import com.lansatra.mc.rjmx.subscription.internal.AttributeToolkit;
import com.lansatra.mc.rjmx.ui.AttributeVisualizerBuilder;
import com.lansatra.mc.ui.dial.DialConfiguration;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DialsTest {
	public interface ValuesMBean {
		double getValue();
	}

	public static class Values implements ValuesMBean {
		volatile double m_value;

		public double getValue() {
			return m_value;
		}
	}

	private static final Values VALUES = new Values();
	private static ObjectName s_name;
	private static LocalJMXServer s_server;
	private static IConnectionHandle s_handle;
	private static MRI s_cpu;
	private Shell m_shell;
	private ManagedForm m_form;

	@BeforeAll
	static void connect() throws Exception {
		s_name = new ObjectName("test.dial:type=Values");
		LocalJMXServer.getMBeanServer().registerMBean(VALUES, s_name);
		s_server = LocalJMXServer.start();
		s_handle = s_server.connect();
		s_cpu = s_handle.getServiceOrDummy(IProxyNames.class).getAttributeDescriptor(IProxyNames.Key.OS_JVM_CPU_LOAD);
	}

	@AfterAll
	static void close() throws Exception {
		s_handle.close();
		s_server.close();
		LocalJMXServer.getMBeanServer().unregisterMBean(s_name);
	}

	@BeforeEach
	void openForm() {
		m_shell = new Shell(display());
		m_shell.setLayout(new FillLayout());
		m_form = new ManagedForm(m_shell);
		m_form.getForm().getBody().setLayout(new FillLayout());
	}

	@AfterEach
	void disposeForm() {
		m_form.dispose();
		m_shell.dispose();
	}

	private DashboardSectionPart createDashboard() {
		DashboardSectionPart dashboard = new DashboardSectionPart(m_form.getForm().getBody(), m_form.getToolkit(), "test");
		dashboard.setFormInput(s_handle);
		m_form.addPart(dashboard);
		return dashboard;
	}

	private static AttributeDialSectionPart dial(DashboardSectionPart dashboard, int index) {
		return (AttributeDialSectionPart) dashboard.getChildren().get(index);
	}

	@Test
	void toolbarAddsAndRemovesDialsAndADialRemovesItself() {
		DashboardSectionPart dashboard = createDashboard();
		IAction add = action(dashboard, Messages.DashboardSectionPart_ADD_DIAL_ACTION_TEXT);
		IAction remove = action(dashboard, Messages.DashboardSectionPart_REMOVE_DIAL_ACTION_TEXT);
		assertFalse(remove.isEnabled());
		add.run();
		add.run();
		assertEquals(List.of(s_cpu, s_cpu), dashboard.getAttributeDescriptors());
		AttributeDialSectionPart first = dial(dashboard, 0);
		assertTrue(spinUntil(() -> !Double.isNaN(first.getDialViewer()
				.getDialProvider(AttributeDialSectionPart.KEY_CURRENT_DIAL).getValue()), 5000));
		remove.run();
		assertEquals(List.of(first), dashboard.getChildren());
		dashboard.new RemoveAction(first).run();
		assertTrue(dashboard.getChildren().isEmpty());
		assertTrue(first.getSection().isDisposed());
		assertFalse(remove.isEnabled());
	}

	@Test
	void xmlExportThenImportRebuildsTheDials() throws Exception {
		DashboardSectionPart dashboard = createDashboard();
		MRI uptime = new MRI(new ObjectName("java.lang:type=Runtime"), "Uptime");
		dashboard.add(s_cpu);
		dashboard.add(uptime);
		DialConfiguration configuration = dial(dashboard, 1).getDialConfiguration();
		assertTrue(dial(dashboard, 1).setProperty(AttributeVisualizerBuilder.TITLE, "Up"));
		configuration.setMultiplier(0.001);
		configuration.setValueType("time.span.s");
		configuration.setUseWatermark(false);
		assertTrue(dashboard.setProperty(AttributeVisualizerBuilder.TITLE, "Board"));
		Element root = root();
		dashboard.exportToXml(root);

		DashboardSectionPart copy = createDashboard();
		copy.initializeFromXml((Element) root.getFirstChild());
		assertEquals(List.of(s_cpu, uptime), copy.getAttributeDescriptors());
		AttributeDialSectionPart read = dial(copy, 1);
		assertEquals("Up", read.getDialViewer().getTitle());
		assertEquals(0.001, read.getDialConfiguration().getMultiplier());
		assertEquals("time.span.s", read.getDialViewer().getDeviceDescription().getId());
		assertNull(read.getDialViewer().getDialProvider(AttributeDialSectionPart.KEY_MAX_DIAL));
		assertEquals("Board", copy.getSection().getText());
		assertTrue(action(copy, Messages.DashboardSectionPart_REMOVE_DIAL_ACTION_TEXT).isEnabled());
	}

	@Test
	void propertiesDialogReconfiguresTheDial() {
		DashboardSectionPart dashboard = createDashboard();
		dashboard.add(s_cpu);
		AttributeDialSectionPart dial = dial(dashboard, 0);
		display().timerExec(300, () -> {
			Shell shell = shell(Messages.AttributeDialSectionPart_CONFIGURE_DIAL_TITLE_TEXT);
			List<Control> texts = controls(shell, new ArrayList<>());
			texts.removeIf(control -> !(control instanceof Text));
			((Text) texts.get(1)).setText("Load");
			((Text) texts.get(2)).setText("100");
			press(shell, IDialogConstants.FINISH_LABEL);
		});
		dial.new PropertiesAction().run();
		assertEquals("Load", dial.getDialViewer().getTitle());
		assertEquals(100, dial.getDialConfiguration().getMultiplier());
	}

	@Test
	void percentageAboveOneAsksOnceForMultiplier() {
		DashboardSectionPart dashboard = createDashboard();
		dashboard.add(s_cpu);
		AttributeDialSectionPart dial = dial(dashboard, 0);
		dial.getDialConfiguration().setValueType("percentage");
		int[] asked = new int[1];
		Runnable pressOk = new Runnable() {
			public void run() {
				Shell shell = shell(Messages.AttributeDialSectionPart_DIAL_VALUE_OUT_OF_RANGE_TITLE_TEXT);
				if (shell != null) {
					asked[0]++;
					press(shell, IDialogConstants.OK_LABEL);
				}
				display().timerExec(100, this);
			}
		};
		display().timerExec(100, pressOk);
		dial.processSubscriptionEvent(new MRIValueEvent(s_handle, s_cpu, 0, 45.0));
		assertTrue(spinUntil(() -> dial.getDialConfiguration().getMultiplier() == 0.01, 5000));
		dial.processSubscriptionEvent(new MRIValueEvent(s_handle, s_cpu, 0, 450.0));
		spinUntil(() -> false, 500);
		display().timerExec(-1, pressOk);
		assertEquals(1, asked[0]);
	}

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
		VALUES.m_value = 512;
		FreezeModel freezeModel = new FreezeModel();
		AttributeDial dial = createDial(freezeModel);
		List<AttributeChangeEvent> events = new ArrayList<>();
		dial.addAttributeChangeListener(events::add);
		MRI mri = new MRI(s_name, "Value");
		DialConfiguration configuration = new DialConfiguration();
		configuration.setMultiplier(0.5);
		dial.configureDial(configuration, mri);
		assertNull(events.get(0).getOldAttribute());
		assertEquals(mri, events.get(0).getNewAttribute());
		assertTrue(spinUntil(() -> current(dial) == 256, 5000));

		freezeModel.setFreezed(true);
		VALUES.m_value = 1000;
		spinUntil(() -> false, 500);
		assertEquals(256, current(dial));
		freezeModel.setFreezed(false);
		assertTrue(spinUntil(() -> current(dial) == 500, 5000));
	}

	@Test
	void storedSettingsApplyOnlyToTheSameAttribute() throws Exception {
		AttributeDial dial = createDial(new FreezeModel());
		MRI mri = new MRI(s_name, "Value");
		DialConfiguration stored = new DialConfiguration();
		stored.setTitle("Stored");
		stored.setUseWatermark(false);
		dial.configureDial(stored, mri);
		Element root = root();
		dial.exportToXml(root);
		Element node = (Element) root.getFirstChild();

		dial.configureDial(new DialConfiguration(), new MRI(s_name, "Other"));
		dial.initializeSettingsFromXml(node);
		assertEquals("", dial.getDialViewer().getTitle());
		dial.configureDial(new DialConfiguration(), mri);
		dial.initializeSettingsFromXml(node);
		assertEquals("Stored", dial.getDialViewer().getTitle());
		assertNull(dial.getDialViewer().getDialProvider(AttributeDial.KEY_MAX_DIAL));
	}

	@Test
	void defaultConfigurationFollowsTheMetadata() {
		IMRIMetaDataService metaData = s_handle.getServiceOrDummy(IMRIMetaDataService.class);
		MRI percent = new MRI(s_name, "Percent");
		MRI bytes = new MRI(s_name, "Bytes");
		metaData.setMetaData(percent, AttributeToolkit.KEY_UNIT, "%");
		metaData.setMetaData(bytes, AttributeToolkit.KEY_UNIT, "bytes");
		metaData.setMetaData(bytes, AttributeToolkit.KEY_MULTIPLIER, "1024");
		assertEquals("percentage", defaultConfiguration(percent).getValueType());
		assertEquals("bytes", defaultConfiguration(bytes).getValueType());
		assertEquals(1024, defaultConfiguration(bytes).getMultiplier());
		assertEquals("small.number", defaultConfiguration(new MRI(s_name, "Value")).getValueType());
	}

	private static DialConfiguration defaultConfiguration(MRI mri) {
		return AttributeDialConfigurationPage.createDefaultDialConfiguration(s_handle, mri);
	}

	private static Element root() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		return (Element) document.appendChild(document.createElement("root"));
	}

	private static IAction action(DashboardSectionPart dashboard, String text) {
		for (IAction action : dashboard.getMCToolBarManager().getActions()) {
			if (text.equals(action.getText())) {
				return action;
			}
		}
		throw new AssertionError(text);
	}

	private static Shell shell(String title) {
		for (Shell shell : display().getShells()) {
			if (title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	private static List<Control> controls(Composite parent, List<Control> found) {
		for (Control child : parent.getChildren()) {
			found.add(child);
			if (child instanceof Composite) {
				controls((Composite) child, found);
			}
		}
		return found;
	}

	private static void press(Shell shell, String label) {
		for (Control control : controls(shell, new ArrayList<>())) {
			if (control instanceof Button && label.equals(((Button) control).getText())) {
				control.notifyListeners(SWT.Selection, new Event());
			}
		}
	}
}
