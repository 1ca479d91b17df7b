package com.lansatra.mc.ui.dnd;

/**
 * Builds a table as text, row by row: tab separated cells, or comma separated values with quotes
 * where needed. The indent of a row's first cell shows its depth in a structure.
 */
public class TableStringBuilder {
	private static final String INDENT = "  "; //$NON-NLS-1$
	private static final String LINE_SEPARATOR = System.lineSeparator();

	private final boolean m_csv;
	private final StringBuilder m_builder = new StringBuilder();
	private boolean m_rowStarted;

	/**
	 * @param csv
	 *            true for comma separated values, false for tab separated text
	 */
	public TableStringBuilder(boolean csv) {
		m_csv = csv;
	}

	/**
	 * Appends a header cell.
	 * 
	 * @param header
	 *            the column name
	 * @param unit
	 *            the unit of the column's values, shown in brackets after the name, or null
	 */
	public void appendCellHeader(String header, String unit) {
		appendCell(unit == null ? header : header + " [" + unit + "]", 0); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Appends a cell to the current row.
	 * 
	 * @param text
	 *            the cell text
	 * @param indent
	 *            the depth of the row in a structure; only the row's first cell is indented
	 */
	public void appendCell(String text, int indent) {
		String cell = text == null ? "" : text; //$NON-NLS-1$
		if (!m_rowStarted) {
			for (int i = 0; i < indent; i++) {
				cell = INDENT + cell;
			}
		} else {
			m_builder.append(m_csv ? ',' : '\t');
		}
		m_builder.append(m_csv ? quote(cell) : cell.replaceAll("[\t\r\n]", " ")); //$NON-NLS-1$ //$NON-NLS-2$
		m_rowStarted = true;
	}

	/**
	 * Ends the current row.
	 */
	public void appendNewLine() {
		m_builder.append(LINE_SEPARATOR);
		m_rowStarted = false;
	}

	@Override
	public String toString() {
		return m_builder.toString();
	}

	private static String quote(String cell) {
		if (cell.contains(",") || cell.contains("\"") || cell.contains("\n") || cell.contains("\r") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				|| cell.startsWith(" ")) { //$NON-NLS-1$
			return '"' + cell.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return cell;
	}
}
