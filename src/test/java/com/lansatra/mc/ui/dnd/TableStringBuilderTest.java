package com.lansatra.mc.ui.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lansatra.mc.TestToolkit;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.junit.jupiter.api.Test;

public class TableStringBuilderTest {
	private static final String NL = System.lineSeparator();

	private static String build(boolean csv) {
		TableStringBuilder builder = new TableStringBuilder(csv);
		builder.appendCellHeader("Name", null);
		builder.appendCellHeader("Size", "B");
		builder.appendNewLine();
		builder.appendCell("root", 0);
		builder.appendCell("1,5", 0);
		builder.appendNewLine();
		builder.appendCell("child", 1);
		builder.appendCell("say \"2\"", 1);
		builder.appendNewLine();
		return builder.toString();
	}

	@Test
	public void textAndCsvTablesHaveHeadersAndIndentedFirstCells() {
		assertEquals("Name\tSize [B]" + NL + "root\t1,5" + NL + "  child\tsay \"2\"" + NL, build(false));
		assertEquals("Name,Size [B]" + NL + "root,\"1,5\"" + NL + "\"  child\",\"say \"\"2\"\"\"" + NL, build(true));
	}

	@Test
	public void clipboardRoundTrip() {
		String text = build(false);
		ClipboardManager.getDefault().setContents(text);
		Clipboard clipboard = new Clipboard(TestToolkit.display());
		try {
			assertEquals(text, clipboard.getContents(TextTransfer.getInstance()));
		} finally {
			clipboard.dispose();
		}
	}
}
