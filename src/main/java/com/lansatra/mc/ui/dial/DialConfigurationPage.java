/*
 * This wizard page base builds labelled controls for each dial setting into a caller's grid and
 * fills them from a private copy of the configuration. Every keystroke in a numeric field
 * revalidates all three numbers and enables finishing only while all of them parse. performFinish
 * checks again and then copies every control back into that copy, which the wizard reads through
 * getConfiguration. Colour swatches keep their colour as the label background, set by load and by
 * the colour dialog and read by store. All create methods must run before load and store, which
 * use every control without null checks.
 */
package com.lansatra.mc.ui.dial;

import com.lansatra.mc.ui.misc.MCColor;
import com.lansatra.mc.ui.wizards.IPerformFinishable;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a copy of a dial configuration; getConfiguration() answers the copy, which store() fills
 * from the controls on finish. Subclasses lay the controls out in createControl and then call
 * load() and update().
 */
public abstract class DialConfigurationPage extends WizardPage implements IPerformFinishable {
	private final DialConfiguration m_configuration;
	private final List<IDeviceDescription> m_deviceDescriptions;
	private Combo m_typeCombo;
	private Text m_titleText;
	private Text m_multiplierText;
	private Text m_gradientBeginText;
	private Text m_gradientEndText;
	private Button m_watermarkButton;
	private Label m_gradientBeginColorLabel;
	private Label m_gradientEndColorLabel;
	private Label m_watermarkColorLabel;

	public DialConfigurationPage(DialConfiguration configuration, List<IDeviceDescription> deviceDescriptions) {
		super(DialConfigurationPage.class.getName());
		setTitle(Messages.DialConfigurationPage_TITLE);
		setDescription(Messages.DialConfigurationPage_DESCRIPTION);
		// A dial that was never configured has no configuration yet.
		m_configuration = configuration == null ? new DialConfiguration() : configuration.copy();
		// This list is kept by reference, and combo positions index into it, so it must not change
		// between createType, load and store.
		m_deviceDescriptions = deviceDescriptions;
	}

	public DialConfiguration getConfiguration() {
		return m_configuration;
	}

	protected void createType(Composite parent, int columns) {
		createLabel(parent, Messages.DialConfigurationPage_TYPE);
		// Read-only, so the selection index is either -1 or a position in the description list;
		// items are added in list order, so item i is description i.
		m_typeCombo = new Combo(parent, SWT.READ_ONLY);
		for (IDeviceDescription description : m_deviceDescriptions) {
			m_typeCombo.add(description.getName());
		}
		// The label takes one column and the combo takes the rest of a row that is columns wide.
		m_typeCombo.setLayoutData(createSpanData(columns - 1));
	}

	protected void createTitle(Composite parent, int columns) {
		m_titleText = createText(parent, columns, Messages.DialConfigurationPage_DIAL_TITLE);
	}

	protected void createMultiplier(Composite parent, int columns) {
		m_multiplierText = createText(parent, columns, Messages.DialConfigurationPage_MULTIPLIER);
	}

	protected void createGradientBegin(Composite parent, int columns) {
		m_gradientBeginText = createText(parent, columns, Messages.DialConfigurationPage_GRADIENT_BEGIN);
	}

	protected void createGradientEnd(Composite parent, int columns) {
		m_gradientEndText = createText(parent, columns, Messages.DialConfigurationPage_GRADIENT_END);
	}

	protected void createWatermark(Composite parent, int columns) {
		m_watermarkButton = new Button(parent, SWT.CHECK);
		m_watermarkButton.setText(Messages.DialConfigurationPage_WATERMARK);
		// The check box carries its own text instead of a separate label, so it spans every
		// column.
		m_watermarkButton.setLayoutData(createSpanData(columns));
	}

	/**
	 * One row per colour: its swatch and a button that opens a colour dialog. Spans the whole row of
	 * the parent's grid.
	 */
	protected void createColors(Composite parent) {
		Composite colors = new Composite(parent, SWT.NONE);
		// Each colour gets one row of three cells: the name label, the swatch and the edit button.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		colors.setLayout(layout);
		// GridLayout cuts a span down to its column count.
		colors.setLayoutData(createSpanData(Integer.MAX_VALUE));
		m_gradientBeginColorLabel = createColor(colors, Messages.DialConfigurationPage_GRADIENT_BEGIN_COLOR);
		m_gradientEndColorLabel = createColor(colors, Messages.DialConfigurationPage_GRADIENT_END_COLOR);
		m_watermarkColorLabel = createColor(colors, Messages.DialConfigurationPage_WATERMARK_COLOR);
	}

	private Label createColor(Composite parent, String text) {
		createLabel(parent, text);
		final Label swatch = new Label(parent, SWT.BORDER);
		// This fixed 32 by 16 pixel swatch keeps the colour value as its background.
		swatch.setLayoutData(new GridData(32, 16));
		Button button = new Button(parent, SWT.PUSH);
		button.setText(Messages.DialConfigurationPage_EDIT_COLOR);
		button.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ColorDialog dialog = new ColorDialog(getShell());
				// The dialog opens at the swatch's current colour. Cancelling answers null and
				// leaves the swatch as it was.
				dialog.setRGB(swatch.getBackground().getRGB());
				RGB rgb = dialog.open();
				if (rgb != null) {
					// The picked colour lives only in the swatch background until store() reads
					// it. No update() call is needed, since colours are not validated.
					swatch.setBackground(new Color(swatch.getDisplay(), rgb));
				}
			}
		});
		return swatch;
	}

	private static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		return label;
	}

	private Text createText(Composite parent, int columns, String labelText) {
		createLabel(parent, labelText);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(createSpanData(columns - 1));
		// Every edit revalidates the whole page, so the page is complete only while all three
		// numbers parse.
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				update();
			}
		});
		return text;
	}

	private static GridData createSpanData(int span) {
		// The control fills and grabs horizontal space and is centred vertically in its cell.
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = span;
		return data;
	}

	/**
	 * Shows the configuration in the controls.
	 */
	protected void load() {
		// getDeviceDescription falls back to the scientific notation entry or the first one, so an
		// unknown type still selects an item. Only an empty list gives index -1, which leaves
		// nothing selected.
		m_typeCombo.select(m_deviceDescriptions.indexOf(DeviceDescriptionFactory.getDeviceDescription(
				m_configuration.getValueType(), m_deviceDescriptions)));
		m_titleText.setText(m_configuration.getTitle());
		// Each setText fires the modify listener and so runs update(). The gradient texts are
		// still empty at first and fail to parse, so the page is incomplete until both of them are
		// set.
		m_multiplierText.setText(Double.toString(m_configuration.getMultiplier()));
		// Negative infinity is shown as -Infinity, which Double.parseDouble accepts on the way
		// back.
		m_gradientBeginText.setText(Double.toString(m_configuration.getGradientBeginValue()));
		m_gradientEndText.setText(Double.toString(m_configuration.getGradientEndValue()));
		m_watermarkButton.setSelection(m_configuration.getUseWatermark());
		loadColor(m_gradientBeginColorLabel, m_configuration.getGradientBeginColor());
		loadColor(m_gradientEndColorLabel, m_configuration.getGradientEndColor());
		loadColor(m_watermarkColorLabel, m_configuration.getWatermarkColor());
	}

	private static void loadColor(Label swatch, MCColor color) {
		// A new Color is made on the swatch's display from the model colour; store() reads it back
		// through getBackground.
		swatch.setBackground(new Color(swatch.getDisplay(), DialConfiguration.toRGB(color)));
	}

	/**
	 * Writes the controls into the configuration; call only when validates() holds.
	 */
	protected void store() {
		int type = m_typeCombo.getSelectionIndex();
		// -1 means nothing is selected, e.g. with an empty description list, and the old value
		// type is then kept.
		if (type >= 0) {
			m_configuration.setValueType(m_deviceDescriptions.get(type).getId());
		}
		m_configuration.setTitle(m_titleText.getText());
		// The text is trimmed exactly as isNumber does, so anything that validated parses the same
		// way here. Text that was not validated would throw NumberFormatException.
		m_configuration.setMultiplier(Double.parseDouble(m_multiplierText.getText().trim()));
		m_configuration.setGradientBeginValue(Double.parseDouble(m_gradientBeginText.getText().trim()));
		m_configuration.setGradientEndValue(Double.parseDouble(m_gradientEndText.getText().trim()));
		m_configuration.setUseWatermark(m_watermarkButton.getSelection());
		// The swatch backgrounds hold the edited colours, whether they came from load() or from
		// the colour dialog.
		m_configuration.setGradientBeginColor(DialConfiguration.toMCColor(m_gradientBeginColorLabel.getBackground().getRGB()));
		m_configuration.setGradientEndColor(DialConfiguration.toMCColor(m_gradientEndColorLabel.getBackground().getRGB()));
		m_configuration.setWatermarkColor(DialConfiguration.toMCColor(m_watermarkColorLabel.getBackground().getRGB()));
	}

	/**
	 * Checks that the numbers parse; sets an error message for the first that does not.
	 */
	protected boolean validates() {
		// Clearing first means a page that is now valid shows no stale error.
		setMessage(null);
		// The checks short-circuit, so only the first bad field is reported. E.g. a multiplier of
		// abc is named even when a gradient end is also bad.
		return isNumber(m_multiplierText, Messages.DialConfigurationPage_MULTIPLIER)
				&& isNumber(m_gradientBeginText, Messages.DialConfigurationPage_GRADIENT_BEGIN)
				&& isNumber(m_gradientEndText, Messages.DialConfigurationPage_GRADIENT_END);
	}

	private boolean isNumber(Text text, String name) {
		try {
			// parseDouble also accepts forms such as 1e3, NaN and Infinity, so these count as
			// numbers.
			Double.parseDouble(text.getText().trim());
			return true;
		} catch (NumberFormatException e) {
			// The field's label text fills the placeholder in the message.
			setMessage(MessageFormat.format(Messages.DialConfigurationPage_NOT_A_NUMBER, name), ERROR);
			return false;
		}
	}

	/**
	 * Validates and lets the page finish only when valid.
	 */
	protected void update() {
		// The wizard's finish button follows this page's completeness.
		setPageComplete(validates());
	}

	public boolean performFinish() {
		// The check runs again so store() never parses invalid text; on false the configuration
		// copy stays unchanged.
		if (!validates()) {
			return false;
		}
		store();
		return true;
	}
}
