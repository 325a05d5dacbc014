/*
 * Declares one operation that writes an HSSF workbook to an output stream.
 */
package callazo.excel.view;

import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public interface ExcelOutputPrinter {
	public void print(HSSFWorkbook workbook, OutputStream out) throws Exception;
}
