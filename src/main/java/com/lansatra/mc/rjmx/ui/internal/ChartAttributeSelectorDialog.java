/*
 * Extends the attribute selector with a three-column tree showing each attribute's name, chart
 * multiplier and chart color. Clicking the multiplier or color cell of an attribute row places an
 * edit button in that cell. Pressing the button opens a number input or color dialog and records
 * an undoable change in the chart's graph settings registry. On OK the registry is committed, and
 * the multipliers and series descriptors of every attribute in the chart table are pushed to the
 * data provider and chart before the base OK handling runs.
 */
package com.lansatra.mc.rjmx.ui.internal;

import com.lansatra.mc.rjmx.subscription.IMRIMetaData;
import com.lansatra.mc.rjmx.subscription.MRI;
import com.lansatra.mc.ui.misc.TreeLayout;

import java.awt.Color;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Chart specific dialog for selecting attributes.
 */
public class ChartAttributeSelectorDialog extends AttributeSelectorDialog {

    /**
     * Supplies the graph settings registry, chart model and data provider used by the tree labels,
     * the cell editors and the OK handling.
     */
    private AttributeSubscriptionChart m_chart;

    /**
     * @param parentShell The parent shell
     * @param multiSelection <code>true</code> if the dialog should support multiple selections
     * @param chart the chart to use for multiplier/color information
     */
    public ChartAttributeSelectorDialog(Shell parentShell, boolean multiSelection,
            AttributeSubscriptionChart chart) {
        super(parentShell, multiSelection);
        m_chart = chart;
    }

    @Override
    protected TreeViewer createTreeViewer(Composite parent) {
        // FULL_SELECTION lets a row be hit and highlighted across all three columns, not only the
        // name cell.
        final Tree tree = new Tree(parent, getTreeStyle() | SWT.FULL_SELECTION);
        final TreeViewer viewer = new TreeViewer(tree);

        tree.setHeaderVisible(true);
        TreeLayout layout = new TreeLayout();

        TreeColumn column = new TreeColumn(tree, SWT.LEFT);
        column.setText(Messages.ChartSectionPart_ATTRIBUTE_SELECTOR_NAME_COLUMN);

        // Column widths split 70/15/15 by weight, with minimum widths of 50, 20 and 15 pixels, and
        // all columns are resizable.
        layout.addColumnData(new ColumnWeightData(70, 50, true));

        column = new TreeColumn(tree, SWT.CENTER);
        column.setText(Messages.ChartSectionPart_ATTRIBUTE_SELECTOR_MULTIPLIER_COLUMN);

        layout.addColumnData(new ColumnWeightData(15, 20, true));

        column = new TreeColumn(tree, SWT.CENTER);
        column.setText(Messages.ChartSectionPart_ATTRIBUTE_SELECTOR_COLOR_COLUMN);

        layout.addColumnData(new ColumnWeightData(15, 15, true));

        tree.setLayout(layout);

        viewer.setContentProvider(new MBeanTreeContentProvider(viewer, false));
        // The label provider reads from the same registry the editors write to, so a refresh after
        // an edit shows the newly registered value.
        viewer.setLabelProvider(new AttributeLabelProvider(viewer, m_chart.getGraphSettingsRegistry()));

        // One TreeEditor is reused for every click, so at most one edit button exists at a time.
        final TreeEditor editor = new TreeEditor(tree);
        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;
        editor.minimumWidth = 50;

        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Any click disposes the previous button first, so clicking elsewhere drops an
                // unused editor.
                Control oldEditor = editor.getEditor();
                if (oldEditor != null) {
                    oldEditor.dispose();
                }
                final TreeItem item = tree.getItem(new Point(e.x, e.y));
                if (item == null) {
                    return;
                }
                // Rows whose data is not IMRIMetaData get no editor.
                if (!(item.getData() instanceof IMRIMetaData)) {
                    return;
                }

                int columnNum = 0;
                // Hit-testing uses cell bounds. A click in column 0 or outside columns 1 and 2
                // returns without an editor.
                if (item.getBounds(1).contains(e.x, e.y)) {
                    columnNum = 1;
                } else if (item.getBounds(2).contains(e.x, e.y)) {
                    columnNum = 2;
                } else {
                    return;
                }

                final Button newEditor = new Button(tree, SWT.NONE);
                // columnNum is reassigned above, so a final copy is needed for the anonymous
                // listener to capture it.
                final int editedColumn = columnNum;
                newEditor.setText(Messages.ChartSectionPart_EDIT_TEXT);
                newEditor.addSelectionListener(new SelectionAdapter() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        IMRIMetaData info = (IMRIMetaData) item.getData();
                        if (editedColumn == 1) {
                            editMultiplier(info.getMRI(), m_chart.getGraphSettingsRegistry());
                        } else {
                            editColor(info.getMRI(), m_chart.getGraphSettingsRegistry());
                        }
                        // The button is disposed and the viewer refreshed so the cell redraws with
                        // the new multiplier or color.
                        newEditor.dispose();
                        viewer.refresh();
                    }
                });
                newEditor.setFocus();
                editor.setEditor(newEditor, item, columnNum);
            }
        });
        return viewer;
    }

    @Override
    protected void okPressed() {
        // The pending registry changes are committed before updateMultipliersAndPaints reads
        // multipliers and colors from the registry.
        m_chart.getGraphSettingsRegistry().commit();
        updateMultipliersAndPaints();
        super.okPressed();
    }

    protected void updateMultipliersAndPaints() {
        // Only attributes currently in the chart table are updated. Others keep their previous
        // provider and chart settings.
        MRI[] subscriptionAttributes = m_chart.getChartModel().getAttributesInTable();

        for (int index = 0; index < subscriptionAttributes.length; index++) {
                m_chart.getDataProvider().setMultiplier(subscriptionAttributes[index],
                        m_chart.getGraphSettingsRegistry().getMultiplier(subscriptionAttributes[index]));
                // The cast requires the chart's data provider to be an AttributeXYDataProvider;
                // any other type throws ClassCastException.
                m_chart.getChart().setDescriptor(
                        ((AttributeXYDataProvider) m_chart.getDataProvider()).getDataSeries(subscriptionAttributes[index]),
                        m_chart.createDescriptor(m_chart.getGraphSettingsRegistry().getAWTColor(subscriptionAttributes[index]), subscriptionAttributes[index]));
        }
    }

    protected void editMultiplier(MRI descriptor, final GraphSettingRegistry manager) {
        // Display.getCurrent only returns a display on the UI thread. The dialog starts with the
        // current multiplier, for example "1.0".
        final InputDialog dialog = new InputDialog(Display.getCurrent().getActiveShell(),
                        Messages.ChartSectionPart_EDIT_MULTIPLIER_TEXT,
                        Messages.ChartSectionPart_ENTER_MULTIPLIER_VALUE_TEXT,
                        manager.getMultiplier(descriptor).toString(),
                        new IInputValidator() {
                            // Returning null marks the text valid. For example, "2.5" passes,
                            // while "abc" returns the error message and keeps OK disabled.
                            public String isValid(String newText) {
                                try {
                                    Double.parseDouble(newText);
                                } catch (NumberFormatException e) {
                                    return Messages.ChartSectionPart_MULTIPLIER_MUST_BE_NUMBER_TEXT;
                                }
                                return null;
                            }
                        });
       // Cancel leaves the registry unchanged.
       if (dialog.open() == InputDialog.OK) {
            // The value already passed Double.parseDouble in the validator, so this parse
            // succeeds.
            manager.registerUndoableMultiplierChange(descriptor, new Double(dialog.getValue()));
       }
    }

    protected void editColor(MRI descriptor, final GraphSettingRegistry manager) {
        ColorDialog dialog = new ColorDialog(Display.getCurrent().getActiveShell());
        
        Color awtColor = manager.getAWTColor(descriptor);
        
        // The AWT color's 0–255 components map directly to an SWT RGB to preselect the current
        // color.
        RGB rgb = new RGB(awtColor.getRed(), awtColor.getGreen(), awtColor.getBlue());
                
        dialog.setRGB(rgb);

        // open returns null when the user cancels, and then no change is registered.
        RGB newRGB = dialog.open();

        if (newRGB != null) {
            manager.registerUndoableColorChange(descriptor, new Color(newRGB.red, newRGB.green, newRGB.blue));
        }
    }
}
