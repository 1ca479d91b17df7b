package com.lansatra.mc.rjmx.ui.internal;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import com.lansatra.mc.rjmx.ConnectionDescriptor;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.proxy.IProxyNames;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.ui.AttributeVisualizerBuilder;
import com.lansatra.mc.rjmx.ui.IAttributeVisualizer;

/**
 * Starts the library the way its host does: one form with a chart, a dial dashboard, an attribute
 * table and a dial with its accessible view, all on one connection. The argument is a JMX service
 * URL; with none, this JVM's own platform MBean server is exported on a localhost port. It lies in
 * the library's package because its dial section uses the package's attribute model.
 */
public final class RJMXUIExample {

	/** The host's part of a combined section: its graphical control is an attribute dial. */
	static final class DialSectionPart extends CombinedAttributeSectionPart {
		private AttributeDial m_dial;

		DialSectionPart(Composite parent, FormToolkit toolkit) {
			super(parent, toolkit, Section.TITLE_BAR, "example.dial"); //$NON-NLS-1$
		}

		public String getComponentTag() {
			return "ExampleDialSection"; //$NON-NLS-1$
		}

		@Override
		protected Control createGraphicalControl(Composite parent, FormToolkit toolkit, FreezeModel freezeModel) {
			m_dial = new AttributeDial(getAttributeModel(), freezeModel, getConnectionHandle());
			return m_dial.createDialControl(parent, toolkit);
		}

		@Override
		public boolean add(MRI mri) {
			boolean added = super.add(mri);
			if (m_dial.getAttribute() == null) {
				m_dial.configureDial(AttributeDialConfigurationPage.createDefaultDialConfiguration(
						getConnectionHandle(), mri), mri);
			}
			return added;
		}
	}

	public static void main(String[] args) throws Exception {
		String url = args.length > 0 ? args[0] : exportPlatformMBeanServer();
		IConnectionHandle handle = RJMXPlugin.getDefault().getConnectionManager().connect(
				new ConnectionDescriptor("example", url, null, null)); //$NON-NLS-1$

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("RJMX UI example: " + url); //$NON-NLS-1$
		shell.setLayout(new FillLayout());
		ManagedForm form = new ManagedForm(shell);
		Composite body = form.getForm().getBody();
		body.setLayout(new GridLayout(2, true));
		FormToolkit toolkit = form.getToolkit();

		ChartSectionPart chart = new ChartSectionPart(body, toolkit, Section.TITLE_BAR, "example.chart"); //$NON-NLS-1$
		DashboardSectionPart dashboard = new DashboardSectionPart(body, toolkit, "example.dashboard"); //$NON-NLS-1$
		AttributeFieldTableSectionPart table = new AttributeFieldTableSectionPart(body, toolkit,
				Section.TITLE_BAR, "example.table"); //$NON-NLS-1$
		DialSectionPart dial = new DialSectionPart(body, toolkit);
		String[] titles = {"Memory and threads", "Dashboard", "Attributes", "Thread count"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		SectionPart[] parts = {chart, dashboard, table, dial};
		for (int i = 0; i < parts.length; i++) {
			parts[i].getSection().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			parts[i].setFormInput(handle);
			form.addPart(parts[i]);
			((IAttributeVisualizer) parts[i]).setProperty(AttributeVisualizerBuilder.TITLE, titles[i]);
		}

		MRI heapUsed = new MRI(new MRI(new ObjectName("java.lang:type=Memory"), "HeapMemoryUsage"), "used"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		MRI threadCount = new MRI(new ObjectName("java.lang:type=Threading"), "ThreadCount"); //$NON-NLS-1$ //$NON-NLS-2$
		MRI cpuLoad = handle.getServiceOrDummy(IProxyNames.class).getAttributeDescriptor(IProxyNames.Key.OS_JVM_CPU_LOAD);
		chart.add(heapUsed);
		chart.add(threadCount);
		dashboard.add(cpuLoad);
		table.add(heapUsed);
		table.add(threadCount);
		table.add(cpuLoad);
		dial.add(threadCount);

		shell.setSize(1400, 900);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		form.dispose();
		handle.close();
		display.dispose();
		System.exit(0);
	}

	private static String exportPlatformMBeanServer() throws Exception {
		JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("rmi", "localhost", 0), null, ManagementFactory.getPlatformMBeanServer()); //$NON-NLS-1$ //$NON-NLS-2$
		server.start();
		return server.getAddress().toString();
	}
}
