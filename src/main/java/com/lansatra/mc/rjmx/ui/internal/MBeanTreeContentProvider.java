/*
 * Builds the MBean tree of the connection handle given as input. getChildren caches each parent's
 * children in a map, reads from the MBean server through readChildren on a miss, and uses filter
 * to drop non-numerical attributes when numericals only are wanted. The cache is cleared when the
 * input or the numericals-only flag changes. getParent returns null, so getTreePath finds an
 * attribute's path by searching down from the handle, using leadsTo to skip branches.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.IParent;
import com.lansatra.mc.rjmx.IConnectionHandle;
import com.lansatra.mc.rjmx.subscription.IMRIMetaData;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.MRIMetaDataToolkit;
import com.lansatra.mc.rjmx.ui.RJMXUIPlugin;
import com.lansatra.mc.rjmx.util.internal.PartitionedList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * The MBean tree of the connection handle given as input: domains (String), MBeans (ObjectName,
 * grouped by {@link PartitionedList} when many), their readable attributes and the items of
 * composite attributes (IMRIMetaData). Children are read once per input.
 */
public class MBeanTreeContentProvider implements ITreeContentProvider {
	/**
	 * Keyed by parent element. It also holds the empty arrays stored after a failed read, so
	 * failures are not retried until the cache is cleared.
	 */
	private final Map<Object, Object[]> m_children = new HashMap<Object, Object[]>();
	private IConnectionHandle m_handle;
	private boolean m_numericalsOnly;

	/**
	 * @param numericalsOnly
	 *            if only numerical attributes, and composites holding some, are shown
	 */
	public MBeanTreeContentProvider(TreeViewer viewer, boolean numericalsOnly) {
		m_numericalsOnly = numericalsOnly;
	}

	/**
	 * The cached children were filtered with the old flag, so they must be dropped.
	 */
	void setNumericalsOnly(boolean numericalsOnly) {
		m_numericalsOnly = numericalsOnly;
		m_children.clear();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any input other than an IConnectionHandle leaves m_handle null, and getChildren then
		// answers empty arrays.
		m_handle = newInput instanceof IConnectionHandle ? (IConnectionHandle) newInput : null;
		m_children.clear();
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	/**
	 * A read that throws is logged and cached as no children, so the viewer gets an empty branch
	 * instead of an exception.
	 */
	public Object[] getChildren(Object parent) {
		Object[] children = m_children.get(parent);
		if (children == null) {
			try {
				children = m_handle == null ? new Object[0] : readChildren(parent).toArray();
			} catch (Exception e) {
				RJMXUIPlugin.getDefault().getLogger().log(Level.WARNING, "Could not read the children of " + parent, e); //$NON-NLS-1$
				children = new Object[0];
			}
			m_children.put(parent, children);
		}
		return children;
	}

	private Collection<?> readChildren(Object parent) throws Exception {
		MBeanServerConnection server = m_handle.getServiceOrThrow(MBeanServerConnection.class);
		if (parent instanceof IConnectionHandle) {
			String[] domains = server.getDomains();
			Arrays.sort(domains);
			return Arrays.asList(domains);
		} else if (parent instanceof String) {
			// Lists every MBean of the domain and sorts it by ordered key properties, e.g. type
			// before name. PartitionedList groups the result when it is long.
			List<ObjectName> names = new ArrayList<ObjectName>(server.queryNames(
					ObjectName.getInstance(parent + ":*"), null)); //$NON-NLS-1$
			names.sort(new Comparator<ObjectName>() {
				public int compare(ObjectName a, ObjectName b) {
					return MBeanPropertiesOrderer.getOrderedPropertyList(a).compareTo(
							MBeanPropertiesOrderer.getOrderedPropertyList(b));
				}
			});
			return PartitionedList.create(names);
		} else if (parent instanceof ObjectName) {
			IMRIMetaDataService metaDataService = m_handle.getServiceOrDummy(IMRIMetaDataService.class);
			List<IMRIMetaData> attributes = new ArrayList<IMRIMetaData>();
			// Only readable attributes are listed. They are sorted by data path.
			for (MBeanAttributeInfo info : server.getMBeanInfo((ObjectName) parent).getAttributes()) {
				if (info.isReadable()) {
					attributes.add(metaDataService.getMetaData(new MRI((ObjectName) parent, info.getName())));
				}
			}
			attributes.sort(new Comparator<IMRIMetaData>() {
				public int compare(IMRIMetaData a, IMRIMetaData b) {
					return a.getMRI().getDataPath().compareTo(b.getMRI().getDataPath());
				}
			});
			return filter(attributes);
		} else if (parent instanceof IMRIMetaData) {
			return filter(Arrays.asList(MRIMetaDataToolkit.getCompositeChildren(m_handle, (IMRIMetaData) parent)));
		} else if (parent instanceof IParent) {
			return ((IParent<?>) parent).getChildren();
		}
		return new ArrayList<Object>();
	}

	/**
	 * A composite item is kept only when it has shown children of its own. This recurses through
	 * getChildren, which caches those children as well.
	 */
	private List<IMRIMetaData> filter(List<IMRIMetaData> attributes) {
		List<IMRIMetaData> shown = new ArrayList<IMRIMetaData>();
		for (IMRIMetaData attribute : attributes) {
			if (!m_numericalsOnly || MRIMetaDataToolkit.isNumerical(attribute)
					|| (MRIMetaDataToolkit.isComposite(attribute) && getChildren(attribute).length > 0)) {
				shown.add(attribute);
			}
		}
		return shown;
	}

	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Answers from the element type without contacting the server, so a composite can show an
	 * expander and then turn out to have no shown children.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof IMRIMetaData) {
			return MRIMetaDataToolkit.isComposite((IMRIMetaData) element);
		}
		return element instanceof String || element instanceof ObjectName || element instanceof IParent;
	}

	/**
	 * @return the path from the input down to the attribute or composite item, or null if the tree
	 *         does not hold it
	 */
	public TreePath getTreePath(MRI mri) {
		List<Object> path = new ArrayList<Object>();
		return find(m_handle, mri, path) ? new TreePath(path.toArray()) : null;
	}

	/**
	 * Depth-first search that only descends where leadsTo matches. It removes a child from the
	 * path again when the branch fails, so the path always runs from the input to the current
	 * node.
	 */
	private boolean find(Object parent, MRI mri, List<Object> path) {
		for (Object child : getChildren(parent)) {
			if (leadsTo(child, mri)) {
				path.add(child);
				if ((child instanceof IMRIMetaData && ((IMRIMetaData) child).getMRI().equals(mri))
						|| find(child, mri, path)) {
					return true;
				}
				path.remove(path.size() - 1);
			}
		}
		return false;
	}

	/**
	 * For data path "HeapMemoryUsage/used", an item with path "HeapMemoryUsage" leads to it
	 * through the '/' prefix test. "Heap" does not, because "Heap/" is not a prefix. IParent
	 * groups are always searched.
	 */
	private static boolean leadsTo(Object element, MRI mri) {
		if (element instanceof IMRIMetaData) {
			MRI candidate = ((IMRIMetaData) element).getMRI();
			return candidate.getObjectName().equals(mri.getObjectName())
					&& (candidate.getDataPath().equals(mri.getDataPath())
							|| mri.getDataPath().startsWith(candidate.getDataPath() + '/'));
		} else if (element instanceof ObjectName) {
			return element.equals(mri.getObjectName());
		} else if (element instanceof String) {
			return element.equals(mri.getObjectName().getDomain());
		}
		return element instanceof IParent;
	}

	public void dispose() {
		m_children.clear();
	}
}
