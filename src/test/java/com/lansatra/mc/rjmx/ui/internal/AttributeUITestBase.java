package com.lansatra.mc.rjmx.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.common.xml.XmlEnabled;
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
	public interface ProbeMXBean {
		int getCount();
		void setCount(int count) throws Exception;
		String getLabel();
		MemoryUsage getUsage();
	}

	public static final class Probe implements ProbeMXBean {
		volatile int count = 1500;
		public int getCount() { return count; }
		public void setCount(int count) throws Exception {
			if (count < 0) {
				throw new Exception("negative count");
			}
			this.count = count;
		}
		public String getLabel() { return "probe"; }
		public MemoryUsage getUsage() { return new MemoryUsage(1, 2, 3, 4); }
	}

	static final String DOMAIN = "test.rjmxui";
	static final String PICKER = Messages.AttributeSelectorDialog_SELECT_ATTRIOBUTE_DIALOG_TITLE;
	static LocalJMXServer server;
	static IConnectionHandle handle;
	final List<Throwable> failures = new ArrayList<Throwable>();
	final Probe probe = new Probe();
	Shell shell;
	ManagedForm form;

	@BeforeAll
	static void connect() throws Exception {
		server = LocalJMXServer.start();
		handle = server.connect();
	}

	@AfterAll
	static void disconnect() throws Exception {
		handle.close();
		server.close();
	}

	@BeforeEach
	void openShell() throws Exception {
		LocalJMXServer.getMBeanServer().registerMBean(probe, mri("").getObjectName());
		shell = new Shell(TestToolkit.display());
		shell.setLayout(new FillLayout());
		shell.setSize(900, 400);
		form = new ManagedForm(shell);
		form.getForm().getBody().setLayout(new FillLayout());
		shell.open();
	}

	@AfterEach
	void closeShell() throws Exception {
		form.dispose();
		shell.dispose();
		unregister();
		assertEquals(List.of(), failures, "in a dialog");
	}

	static void unregister() throws Exception {
		ObjectName name = mri("").getObjectName();
		if (LocalJMXServer.getMBeanServer().isRegistered(name)) {
			LocalJMXServer.getMBeanServer().unregisterMBean(name);
		}
	}

	static MRI mri(String path) {
		return MRI.createFromQualifiedName("attribute://" + DOMAIN + ":type=Probe/" + path);
	}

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
		return find(parent, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	static void press(Button button) {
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
		notify(item.getParent(), SWT.Expand, item);
		item.setExpanded(true);
		return item.getItems();
	}

	static TreeItem[] openProbe(Shell dialog) {
		return expand(item(expand(item(find(dialog, Tree.class).get(0).getItems(), DOMAIN)), "type=Probe"));
	}

	/** Runs the event loop until the deferred layouts have run; answers whether the control shows. */
	static boolean shown(Control control) {
		TestToolkit.spinUntil(() -> !control.getShell().isLayoutDeferred(), 5000);
		return control.isVisible();
	}

	static Element export(XmlEnabled part) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("root");
		part.exportToXml(root);
		return (Element) root.getFirstChild();
	}

	static List<String> texts(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).toList();
	}

	static void select(TreeItem... items) {
		items[0].getParent().setSelection(items);
		notify(items[0].getParent(), SWT.Selection, items[0]);
	}

	/** Runs the step in the next dialog of that title; a failing step closes the dialog. */
	void inNextDialog(String title, Consumer<Shell> step) {
		TestToolkit.display().asyncExec(() -> {
			Shell dialog = Arrays.stream(TestToolkit.display().getShells()).filter(s -> title.equals(s.getText()))
					.findFirst().orElse(null);
			try {
				step.accept(dialog);
			} catch (Throwable t) {
				failures.add(t);
				if (dialog != null && !dialog.isDisposed()) {
					dialog.close();
				}
			}
		});
	}
}
