/*
 * Keeps per-attribute chart colors and value multipliers for one registry uid. Each is resolved
 * lazily, from the file metadata store or a default, and colors are cached in a map. The
 * registerUndoable methods change the maps at once and queue an undo task restoring the previous
 * value, plus, when uid is set, a commit task that writes the new value out. commit runs the
 * queued writes and drops the undo tasks; rollback runs the undo tasks and drops both queues. Both
 * maps also round-trip through XML.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.common.xml.XmlEnabled;
import com.lansatra.mc.common.xml.XmlToolkit;
import com.lansatra.mc.rjmx.RJMXPlugin;
import com.lansatra.mc.rjmx.subscription.IMRIMetaDataService;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.rjmx.subscription.internal.FileMRIMetaDataDB;
import com.lansatra.mc.rjmx.ui.util.DefaultRJMXUIClassFactory;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Keeps track of color and multiplier information for attributes.
 * Also pushes multiplier changes to the meta data service, and can undo or commit all multiplier changes.
 * 
 * Might be a good idea to break out the multiplier registry to another class.
 */
public final class GraphSettingRegistry implements XmlEnabled {
	public static final String PROPERTY_COLOR = "color"; //$NON-NLS-1$
	private static final String ELEMENT_MULTIPLIER_MAP = "multiplierMap"; //$NON-NLS-1$
	private static final String ELEMENT_COLOR_DATA_MAP = "colorDataMap"; //$NON-NLS-1$
	final static String MULTIPLIER_PROPERTY_KEY = "multiplier"; //$NON-NLS-1$
	public static final String TAG_ATTRIBUTE_COLOR_MANAGER = "AttributeColorManager"; //$NON-NLS-1$	
	public static final Double DEFAULT_MULTIPLIER = Double.valueOf(1.0);
	public final static int THUMBNAIL_SIZE = 16;
	private static final Color[] DEFAULT_COLORS = new Color[] { Color.RED, Color.BLUE, Color.GREEN, Color.CYAN, Color.MAGENTA };
	/**
	 * Static, so every registry shares the same greyed-out color data.
	 */
	private static AttributeColorData greyedOutColorData = new AttributeColorData(Color.LIGHT_GRAY);
	private final IMRIMetaDataService attributeInfoService;
	/**
	 * Holds only multipliers that were set, restored or exported; other lookups go through
	 * getDefaultMultiplierValue on each call.
	 */
	private Map<MRI, Double> multiplierMap;
	private final ArrayList<Runnable> undoTaskList;
	private MRI[] trackedAttributes;
	private Map<MRI, AttributeColorData> attributeColorDataMap;
	private final String uid;
	
	public GraphSettingRegistry(String uid) {
		this(uid, null);
	}
	
	public GraphSettingRegistry(String uid, IMRIMetaDataService infoManager) {
		this.uid = uid;
		attributeColorDataMap = new HashMap<MRI, AttributeColorData>();
		multiplierMap = new HashMap<MRI, Double>();
		undoTaskList = new ArrayList<Runnable>();
		attributeInfoService = infoManager;
	}

	public Image getColorThumbnail(MRI descriptor) {
		return getAttributeColorData(descriptor).getColorThumbnail();
	}

	public Color getAWTColor(MRI descriptor) {
		return getAttributeColorData(descriptor).getAWTColor();
	}

	public static Color getGreyedOutAWTColor() {
		return greyedOutColorData.getAWTColor();
	}

	public static Image getGreyedOutColorThumbnail() {
		return greyedOutColorData.getColorThumbnail();
	}

	public boolean canUpdateMultiplier() {
		return attributeInfoService != null;
	}
	
	/**
	 * Change multiplier and register an undo task.
	 */
	public void registerUndoableMultiplierChange(final MRI descriptor, final Double multiplier) {
		// Store state, enabling the ability to undo
		final Double oldMultiplier = getMultiplier(descriptor);
		// oldMultiplier may be a stored or default value rather than a map entry, so undo writes
		// it back as an explicit entry.
		multiplierMap.put(descriptor, multiplier);
		
		// Store a runnable that undoes our changes
		undoTaskList.add(new Runnable() {
			public void run() {
				multiplierMap.put(descriptor, oldMultiplier);
			}
		});
		if (uid != null) {
			registerCommitTask(new Runnable() {
				public void run() {
					// Without a metadata service the commit writes nothing, though the map change
					// stays in effect.
					if (canUpdateMultiplier())
						attributeInfoService.setMetaData(descriptor, MULTIPLIER_PROPERTY_KEY, multiplier.toString());
				}
			});
		}
	}
	
	/**
	 * Change color and register an undo task.
	 */
	public void registerUndoableColorChange(final MRI descriptor, final Color color) {
		// Reading the old color data first also creates and caches an entry if none existed, so
		// undo restores that entry rather than leaving the attribute unset.
		final AttributeColorData oldColorData = getAttributeColorData(descriptor);
		attributeColorDataMap.put(descriptor, new AttributeColorData(color));
		undoTaskList.add(new Runnable() {
			public void run() {
				attributeColorDataMap.put(descriptor, oldColorData);
			}
		});
		if (uid != null) {
			registerCommitTask(new Runnable() {
				public void run() {
					// Example: red 255, green 0, blue 10 becomes "#ff000a".
					String colorString = "#" + getTwoCharColorString(color.getRed()) + getTwoCharColorString(color.getGreen()) + getTwoCharColorString(color.getBlue()); //$NON-NLS-1$
					// Colors are written to the file metadata store under uid, while multipliers
					// go to the service passed to the constructor.
					RJMXPlugin.getDefault().getService(FileMRIMetaDataDB.class).setMetaData(uid, descriptor, PROPERTY_COLOR, colorString);
				}
			});
		}
	}
	
	private String getTwoCharColorString(int colorVal) {
		String val = Integer.toHexString(colorVal);
		// Pads single hex digits, so 10 becomes "0a" and 255 stays "ff".
		if (val.length() == 1)
			val = Integer.toString(0) + val;
		return val;
	}
	/**
	 * Tasks run in registration order on commit, so the latest change to an attribute is written
	 * last.
	 */
	private final ArrayList<Runnable> commitTaskList = new ArrayList<Runnable>();
	private void registerCommitTask(Runnable task) {
		commitTaskList.add(task);
	}
	
	public Double getMultiplier(MRI descriptor) {
		Double multiplier = multiplierMap.get(descriptor);
		// The fallback value is returned without being put into the map, so later calls read the
		// store again.
		if (multiplier == null) {
			multiplier = getDefaultMultiplierValue(descriptor);
		}
		return multiplier;
	}
	
	public void commit() {
		// Clear the undo tasks
		undoTaskList.clear();
		
		// Run all the commit tasks
		for (Iterator<Runnable> iter = commitTaskList.iterator(); iter.hasNext(); ) {
			Runnable task = iter.next();
			task.run();
		}
		commitTaskList.clear();
	}
	
	public void rollback() {
		// Newest first, so the oldest saved state is the one left
		Collections.reverse(undoTaskList);
		// Example: a multiplier changed from 1 to 2 and then to 3 queues undo tasks putting 1 and
		// 2. Reversed, 2 is put first and then 1, leaving 1.
		for (Iterator<Runnable> iter = undoTaskList.iterator(); iter.hasNext(); ) {
			Runnable task = iter.next();
			task.run();
		}
		undoTaskList.clear();
		// Pending writes are dropped too, so rolled-back values never reach the metadata stores.
		commitTaskList.clear();
	}
	
	private Double getDefaultMultiplierValue(MRI descriptor) {
		String s = (String) RJMXPlugin.getDefault().getService(FileMRIMetaDataDB.class).getMetaData(uid, descriptor, GraphSettingRegistry.MULTIPLIER_PROPERTY_KEY);
		// A stored multiplier string takes precedence. An unparsable or missing one yields
		// DEFAULT_MULTIPLIER.
		if (s != null) {
			try {
				return Double.valueOf(s);
			} catch (NumberFormatException e) {
				return DEFAULT_MULTIPLIER;
			}
		}
		return DEFAULT_MULTIPLIER;
	}

	public void trackMultipliersForAttributes(MRI[] descriptors) {
		// The array is kept as given; exportToXml reads it to write a multiplier for each of these
		// attributes.
		trackedAttributes = descriptors;
	}
	
	private AttributeColorData getAttributeColorData(MRI descriptor) {
		if (!attributeColorDataMap.containsKey(descriptor)) {
			String colorString = (String) RJMXPlugin.getDefault().getService(FileMRIMetaDataDB.class).getMetaData(uid, descriptor, PROPERTY_COLOR);
			if (colorString != null) {
				// A stored color string is parsed with Color.decode, and the resulting color data
				// is cached.
				attributeColorDataMap.put(descriptor, new AttributeColorData(Color.decode(colorString)));
			} else {
				attributeColorDataMap.put(descriptor, new AttributeColorData(getUniqueColor(descriptor)));
			}
		}
		return attributeColorDataMap.get(descriptor);
	}
	
	private Color getUniqueColor(MRI descriptor) {
		// Called only for attributes not yet in the map, so the map size counts the colors already
		// handed out. The first five attributes get red, blue, green, cyan and magenta in order.
		// Later ones get a hue from a Random seeded by the MRI hash, so a given attribute gets the
		// same color each time, at 0.8 saturation and brightness.
		if (attributeColorDataMap.size() < DEFAULT_COLORS.length) {
			return DEFAULT_COLORS[attributeColorDataMap.size()];
		} else {
			Random r = new Random(descriptor.hashCode());
			return Color.getHSBColor(r.nextFloat(), 0.8f, 0.8f);
		}
	}
	
	public void exportToXml(Element parentNode) {
		// Make sure multipliers are saved 
		if (trackedAttributes != null) {
			// Resolved multipliers, defaults included, are put into the map, so the export writes
			// a value for every tracked attribute even when it is unchanged.
			for (MRI trackedAttribute : trackedAttributes) {
				multiplierMap.put(trackedAttribute, getMultiplier(trackedAttribute));
			}
		}
		
		// Save multipliers and colors to the node
		Element managerNode = XmlToolkit.createElement(parentNode, getComponentTag());
		XmlToolkit.setNameTypeValue(managerNode, ELEMENT_COLOR_DATA_MAP, attributeColorDataMap);
		XmlToolkit.setNameTypeValue(managerNode, ELEMENT_MULTIPLIER_MAP, multiplierMap);
	}

	public String getComponentTag() {
		return TAG_ATTRIBUTE_COLOR_MANAGER;
	}

	@SuppressWarnings("unchecked")
	public void initializeFromXml(Element node) {
		try {
			// If the first read throws, both maps keep their earlier contents; if the second
			// throws, only the color map has been replaced.
			attributeColorDataMap = (Map<MRI, AttributeColorData>) XmlToolkit.getNameTypeValue(node, ELEMENT_COLOR_DATA_MAP, DefaultRJMXUIClassFactory.getDefault());
			multiplierMap = (Map<MRI, Double>) XmlToolkit.getNameTypeValue(node, ELEMENT_MULTIPLIER_MAP, DefaultRJMXUIClassFactory.getDefault());
		} catch (DOMException e) {
			// Unreadable stored settings are ignored
		}
		
	}
}
