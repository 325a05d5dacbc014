/*
 * Stand-in for a calculated report of the RunQian report engine, a commercial product that no
 * package registry serves: the column labels and rows of the template's query, exported as one
 * Excel sheet with a header row.
 */
package com.runqian.report.usermodel;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class Report {
	private List rows = new ArrayList();

	Report(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		Object[] labels = new Object[meta.getColumnCount()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = meta.getColumnLabel(i + 1);
		}
		rows.add(labels);
		while (rs.next()) {
			Object[] row = new Object[labels.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = rs.getObject(i + 1);
			}
			rows.add(row);
		}
	}

	/**
	 * Numbers become numeric cells and every other value its text; pageBreak is not used.
	 */
	public void exportToExcel(OutputStream out, boolean pageBreak) throws IOException {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet("report");
		for (int r = 0; r < rows.size(); r++) {
			Object[] values = (Object[]) rows.get(r);
			HSSFRow row = sheet.createRow(r);
			for (short c = 0; c < values.length; c++) {
				HSSFCell cell = row.createCell(c);
				if (values[c] instanceof Number) {
					cell.setCellValue(((Number) values[c]).doubleValue());
				} else if (values[c] != null) {
					cell.setEncoding(HSSFCell.ENCODING_UTF_16);
					cell.setCellValue(values[c].toString());
				}
			}
		}
		workbook.write(out);
	}
}
