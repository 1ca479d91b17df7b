package com.lansatra.mc.ui.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog for a single page. Finish calls the page's
 * {@link IPerformFinishable#performFinish()} when the page has one.
 */
public class OnePageWizardDialog extends WizardDialog {
	private Image m_image;

	private static final class OnePageWizard extends Wizard {
		private final IWizardPage m_page;

		OnePageWizard(IWizardPage page) {
			m_page = page;
		}

		@Override
		public void addPages() {
			addPage(m_page);
		}

		@Override
		public boolean performFinish() {
			return !(m_page instanceof IPerformFinishable) || ((IPerformFinishable) m_page).performFinish();
		}
	}

	public OnePageWizardDialog(Shell parentShell, IWizardPage page) {
		super(parentShell, new OnePageWizard(page));
	}

	/**
	 * Before the dialog is created this sets the title of the dialog window; afterwards, as in
	 * {@link WizardDialog}, the title of the title area (the page's title).
	 */
	@Override
	public void setTitle(String title) {
		if (getShell() == null) {
			((Wizard) getWizard()).setWindowTitle(title);
		} else {
			super.setTitle(title);
		}
	}

	/**
	 * Sets the image of the dialog window.
	 */
	public void setImage(Image image) {
		m_image = image;
		if (getShell() != null) {
			getShell().setImage(image);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (m_image != null) {
			newShell.setImage(m_image);
		}
	}
}
