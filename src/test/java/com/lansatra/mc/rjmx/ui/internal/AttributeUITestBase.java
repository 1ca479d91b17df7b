/*
 * Runs the connected JMX UI tests: a local JMX server is started once per class, and each test
 * gets a shell with a managed form and a freshly registered Probe MBean. The helpers find widgets
 * depth-first by type and text and simulate user input by sending SWT events straight to
 * listeners. inNextDialog queues a step with asyncExec so that it runs inside the event loop of a
 * modal dialog opened afterwards. The step's failures go to m_failures, which closeShell asserts
 * empty after the per-test cleanup.
 */
package com.lansatra.mc.rjmx.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.common.xml.XmlEnabled;
import com.lansatra.mc.core.sections.MCSectionPart;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.LocalJMXServer;
import com.lansatra.mc.rjmx.subscription.MRI;

import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.ManagedForm;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.w3c.dom.Element;

/** This JVM over JMX with a probe MXBean, a shell with a managed form, and a user's steps. */
abstract class AttributeUITestBase {
	/**
	 * The MXBean suffix makes the server map MemoryUsage to composite data, which the picker shows
	 * as the items committed, init, max and used.
	 */
	public interface ProbeMXBean {
		int getCount();
		void setCount(int count) throws Exception;
		String getLabel();
		MemoryUsage getUsage();
	}

	public static final class Probe implements ProbeMXBean {
		/**
		 * Tests write this field directly while the connector reads it on other threads; the
		 * starting 1500 is assumed by the expected values.
		 */
		volatile int m_count = 1500;
		public int getCount() { return m_count; }
		public void setCount(int count) throws Exception {
			// A negative count throws before the assignment, so a refused set leaves the old
			// value.
			if (count < 0) {
				throw new Exception("negative count");
			}
			m_count = count;
		}
		public String getLabel() { return "probe"; }
		public MemoryUsage getUsage() { return new MemoryUsage(1, 2, 3, 4); }
	}

	static final String DOMAIN = "test.rjmxui";
	static final String PICKER = Messages.AttributeSelectorDialog_SELECT_ATTRIOBUTE_DIALOG_TITLE;
	static LocalJMXServer s_server;
	static IConnectionHandle s_handle;
	final List<Throwable> m_failures = new ArrayList<Throwable>();
	/**
	 * JUnit makes a new test instance per test by default, so each test starts from a count of
	 * 1500.
	 */
	final Probe m_probe = new Probe();
	Shell m_shell;
	ManagedForm m_form;

	@BeforeAll
	static void connect() throws Exception {
		s_server = LocalJMXServer.start();
		s_handle = s_server.connect();
	}

	@AfterAll
	static void disconnect() throws Exception {
		s_handle.close();
		s_server.close();
	}

	@BeforeEach
	void openShell() throws Exception {
		// mri("") names the probe's object name with an empty attribute path. The probe is
		// registered anew for each test and unregistered in closeShell.
		LocalJMXServer.getMBeanServer().registerMBean(m_probe, mri("").getObjectName());
		m_shell = new Shell(TestToolkit.display());
		m_shell.setLayout(new FillLayout());
		m_shell.setSize(900, 400);
		m_form = new ManagedForm(m_shell);
		m_form.getForm().getBody().setLayout(new FillLayout());
		m_shell.open();
	}

	@AfterEach
	void closeShell() throws Exception {
		m_form.dispose();
		m_shell.dispose();
		unregister();
		// This check runs last, so a failed dialog step still lets the form, shell and MBean be
		// cleaned up first.
		assertEquals(List.of(), m_failures, "in a dialog");
	}

	static void unregister() throws Exception {
		ObjectName name = mri("").getObjectName();
		// The check lets unregister be called twice, first by a test and again by closeShell.
		if (LocalJMXServer.getMBeanServer().isRegistered(name)) {
			LocalJMXServer.getMBeanServer().unregisterMBean(name);
		}
	}

	static MRI mri(String path) {
		return MRI.createFromQualifiedName("attribute://" + DOMAIN + ":type=Probe/" + path);
	}

	/**
	 * The search is pre-order and includes the control itself, so get(0) is the first match in
	 * widget tree order.
	 */
	static <T> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			Arrays.stream(((Composite) control).getChildren()).forEach(child -> found.addAll(find(child, type)));
		}
		return found;
	}

	static Button button(Control parent, String text) {
		// Throws NoSuchElementException when no button under parent has exactly this text.
		return find(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	static void press(Button button) {
		// Only the event is sent; a check box must have its selection set by the caller first.
		notify(button, SWT.Selection, null);
	}

	static void notify(Widget widget, int type, Widget item) {
		Event event = new Event();
		event.item = item;
		widget.notifyListeners(type, event);
	}

	static TreeItem item(TreeItem[] items, String text) {
		return Arrays.stream(items).filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
	}

	/** Expands the item as a click on its arrow does and answers its children. */
	static TreeItem[] expand(TreeItem item) {
		// The Expand event goes out before setExpanded and getItems, so any listener that fills
		// children on expansion has run before the children are read.
		notify(item.getParent(), SWT.Expand, item);
		item.setExpanded(true);
		return item.getItems();
	}

	static TreeItem[] openProbe(Shell dialog) {
		// Walks domain, then type=Probe, and answers the probe's attribute items.
		return expand(item(expand(item(find(dialog, Tree.class).get(0).getItems(), DOMAIN)), "type=Probe"));
	}

	/** Runs the event loop until the deferred layouts have run; answers whether the control shows. */
	static boolean shown(Control control) {
		// The result of spinUntil is ignored, so visibility is read even if layouts are still
		// deferred after five seconds.
		TestToolkit.spinUntil(() -> !control.getShell().isLayoutDeferred(), 5000);
		return control.isVisible();
	}

	static Element export(XmlEnabled part) throws Exception {
		// exportToXml appends the part's element under a throwaway root, and the first child of
		// that root is the part's element.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("root");
		part.exportToXml(root);
		return (Element) root.getFirstChild();
	}

	static List<String> texts(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).toList();
	}

	static void select(TreeItem... items) {
		// All items must share a parent; the event names only the first of them.
		items[0].getParent().setSelection(items);
		notify(items[0].getParent(), SWT.Selection, items[0]);
	}

	/** The open dialog of that title, or null. */
	static Shell dialog(String title) {
		// Only the first shell with a matching title is answered.
		return Arrays.stream(TestToolkit.display().getShells()).filter(s -> title.equals(s.getText())).findFirst().orElse(null);
	}

	static IAction action(MCSectionPart part, String text) {
		return part.getMCToolBarManager().getActions().stream().filter(a -> text.equals(a.getText())).findFirst().orElseThrow();
	}

	/** Runs the step in the next dialog of that title; a failing step closes the dialog. */
	void inNextDialog(String title, Consumer<Shell> step) {
		// asyncExec delays the step until the event loop spins, which happens in the modal loop of
		// the dialog opened next. A null dialog makes the step fail, and that failure is recorded
		// like any other.
		TestToolkit.display().asyncExec(() -> {
			Shell dialog = dialog(title);
			try {
				step.accept(dialog);
			} catch (Throwable t) {
				m_failures.add(t);
				// Closing the dialog lets the blocked open call return, so the test does not hang;
				// the failure is reported in closeShell.
				if (dialog != null && !dialog.isDisposed()) {
					dialog.close();
				}
			}
		});
	}
}
