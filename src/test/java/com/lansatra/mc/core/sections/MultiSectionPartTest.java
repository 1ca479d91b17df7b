/*
 * Builds a real managed form in a shell to check a multi-section part. Actions added to its tool
 * bar come out ordered by alignment, and the bar is the section's title-bar client. Child section
 * parts added before the part joins the form are initialized only when it joins. Children added
 * after joining are initialized at once, and the children end up laid out next to each other
 * rather than stacked.
 */
package com.lansatra.mc.core.sections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lansatra.mc.TestToolkit;
import com.lansatra.mc.core.ui.MCToolBarManager;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.junit.jupiter.api.Test;

class MultiSectionPartTest {
	/**
	 * Smallest concrete subclass; its section needs no extra setup, so initializeSection does
	 * nothing.
	 */
	static final class Multi extends MultiSectionPart {
		Multi(Composite parent, FormToolkit toolkit) {
			super(parent, toolkit, Section.TITLE_BAR | Section.EXPANDED, "multi");
		}

		@Override
		protected void initializeSection(Section section) {
		}
	}

	static final class Child extends MCSectionPart {
		/**
		 * Counts initializePart calls, so the test can tell when a child was initialized and that
		 * it happened only once.
		 */
		int m_initialized;

		Child(Composite parent, FormToolkit toolkit) {
			super(parent, toolkit, Section.NO_TITLE | Section.EXPANDED, "child");
			// The label gives the section a client with a real width, which the layout check at
			// the end relies on.
			Label label = toolkit.createLabel(getSection(), "child");
			getSection().setClient(label);
		}

		@Override
		protected void initializeSection(Section section) {
		}

		@Override
		public void initializePart() {
			// The base initialization still runs before counting; skipping super would leave the
			// part half set up.
			super.initializePart();
			m_initialized++;
		}
	}

	@Test
	void toolBarShowsActionsByAlignmentAndChildrenAreLaidOutSideBySide() {
		Shell shell = new Shell(TestToolkit.display());
		try {
			shell.setLayout(new FillLayout());
			ManagedForm form = new ManagedForm(shell);
			form.getForm().getBody().setLayout(new FillLayout());
			Multi multi = new Multi(form.getForm().getBody(), form.getToolkit());
			IAction right = new Action("right") {
			}, centerLeft = new Action("center") {
			}, left = new Action("left") {
			};
			MCToolBarManager toolBar = multi.getMCToolBarManager();
			// Actions go in as right, center-left, left, yet getActions answers left, center-left,
			// right, so order follows alignment, not insertion; an add with no alignment ends up
			// rightmost here.
			toolBar.add(right);
			toolBar.add(centerLeft, MCToolBarManager.ALIGN_CENTER_LEFT);
			toolBar.add(left, MCToolBarManager.ALIGN_LEFT);
			assertEquals(Arrays.asList(left, centerLeft, right), toolBar.getActions());
			assertSame(toolBar.getControl(), multi.getSection().getTextClient());
			ToolItem[] items = toolBar.getControl().getItems();
			// Tool item 1 holds the center-left action, so the widgets follow the same order as
			// getActions.
			assertSame(centerLeft, ((ActionContributionItem) items[1].getData()).getAction());

			Child early = new Child(multi.getSectionParent(), form.getToolkit());
			// The part is not in a form yet, so adding the child must not initialize it.
			multi.addSectionPart(early);
			assertEquals(0, early.m_initialized);
			// Joining the form initializes the early child once, and the late child is initialized
			// as soon as it is added, also once.
			form.addPart(multi);
			Child late = new Child(multi.getSectionParent(), form.getToolkit());
			multi.addSectionPart(late);
			assertEquals(1, early.m_initialized);
			assertEquals(1, late.m_initialized);
			shell.setSize(600, 300);
			shell.open();
			multi.update();
			// The late section's x reaching the early section's width means the two sit side by
			// side; the wait covers layout, which only happens after the shell opens and update
			// runs.
			assertTrue(TestToolkit.spinUntil(
					() -> late.getSection().getLocation().x >= early.getSection().getBounds().width, 2000));
		} finally {
			shell.dispose();
		}
	}
}
