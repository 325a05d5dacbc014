/*
 * Converts the first sheet of an HSSF workbook into an iText table on a landscape A2 PDF page,
 * optionally preceded by an image and a blank paragraph. print opens the document, and
 * processEachSheet sizes the table from the widest row. processTableCell then visits each row from
 * first to last and each column up to that width. getCellPosition classifies every slot against
 * the sheet's merged regions and records each region's top-left cell in map, so processCell can
 * give it row and column spans, while the other covered slots are skipped. processCell copies
 * text, font, alignment and fill colour from the cell and its style.
 */
package callazo.web.print;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import callazo.excel.view.ExcelOutputPrinter;

public class ExcelToPDFPrinter implements ExcelOutputPrinter {

	/**
	 * Created in the constructor; print binds it to a PdfWriter, fills it and closes it.
	 */
	Document document = null;

	/**
	 * Set by print; processCellFonts reads fonts through it and processCellValue evaluates
	 * formulas against it.
	 */
	HSSFWorkbook workbook = null;

	/*
	 * cell和Region之间的对应关系
	 */
	private HashMap map = null;

	private BaseFont baseChinese = null;

	public static final int NULL_CELL = 2;

	/**
	 * Return codes of getCellPosition: 0 is the top-left cell of a merged region, 1 any other cell
	 * inside a region, -1 a cell outside every region.
	 */
	public static final int CELL_IN_REGION_FIRST = 0;

	public static final int SINGLE_CELL = -1;

	public static final int CELL_IN_REGION_NOT_FIRST = 1;

	/*
	 * table中的最大列数
	 */
	private int maxColumnNum = 0;

	/**
	 * Path of the image drawn above the table; when null, print outputs the table alone.
	 */
	private String imageFile = null;

	
	public ExcelToPDFPrinter() {
		// The page is A2 rotated to landscape.
		document = new Document(PageSize.A2.rotate());
		map = new HashMap();
	}
	
	public ExcelToPDFPrinter(String imageFile){
		this();
		this.imageFile = imageFile;
	}

	/**
	 * Only sheet 0 is converted. The table is built before the image is handled but added after
	 * it, so the image and an empty paragraph come first. The image is scaled to 300 by 60 points
	 * with 300 points of space before it.
	 */
	public void print(HSSFWorkbook workbook, OutputStream os) throws Exception {
		this.workbook = workbook;
		// The writer must be attached before open, or nothing the document receives would reach
		// os.
		PdfWriter.getInstance(document, os);
		document.open();
		HSSFSheet sheet = workbook.getSheetAt(0);
		Table sheetTable = processEachSheet(sheet);
		if (imageFile != null) {
			Image jpg = Image.getInstance(imageFile);
			jpg.setAlignment(Image.LEFT);
			jpg.scaleAbsolute(300F, 60F);
			jpg.setSpacingBefore(300F);
			document.add(jpg);
			Paragraph pg = new Paragraph("               ");
			pg.setAlignment(Image.MIDDLE);
			document.add(pg);
		}
		document.add(sheetTable);
		document.close();
	}

	private Table processEachSheet(HSSFSheet sheet)
			throws BadElementException, IOException, DocumentException {
		// The column count is one more than the largest getLastCellNum (last cell index) of any
		// row.
		maxColumnNum = findMaxColNumber(sheet);
		Table table = new Table(maxColumnNum);
		processTable(table);

		processTableCell(table, sheet);

		// The outer border is 4 points on each side, the cell padding is 0, and the table takes 95
		// percent of the page width.
		table.setBorderWidthBottom(4);
		table.setBorderWidthLeft(4);
		table.setBorderWidthRight(4);
		table.setBorderWidthTop(4);
		table.setCellpadding(0);
		table.setWidth(95);

		return table;
	}

	private void processTable(Table table) {
		table.setCellspacing(3);
	}

	/**
	 * Takes the first merged region that contains the slot. For a region over rows 2 to 3 and
	 * columns 1 to 2, slot (2,1) returns CELL_IN_REGION_FIRST and is stored in map with its
	 * region, while slot (3,2) returns CELL_IN_REGION_NOT_FIRST. A slot outside all regions
	 * returns SINGLE_CELL.
	 */
	private int getCellPosition(HSSFSheet sheet, HSSFRow hssfRow,
			HSSFCell hssfCell, short colNum) {
		int rowNum = hssfRow.getRowNum();
		Region merged = null;
		if (hssfCell == null) {
			// An absent cell is created in the row, so a later getCell at this column returns it.
			// processTableCell relies on this when the slot anchors a region.
			hssfCell = hssfRow.createCell(colNum);
		}
		short cellNum = hssfCell.getCellNum();
		for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
			Region reg = sheet.getMergedRegionAt(i);
			if (reg.contains(rowNum, cellNum)) {
				merged = reg;
				break;
			}
		}

		if (merged != null) {
			if (merged.getRowFrom() == rowNum
					&& merged.getColumnFrom() == cellNum) {
				// processCell looks the region up by this cell object to set the spans, so the
				// anchor must be the same instance that processCell later receives.
				map.put(hssfCell, merged);
				return CELL_IN_REGION_FIRST;
			} else {
				return CELL_IN_REGION_NOT_FIRST;
			}
		} else {
			return SINGLE_CELL;
		}

	}

	private int findMaxColNumber(HSSFSheet sheet) {
		int maxCol = 0;
		// Null rows are passed over. With rows whose last cell numbers are 3, 5 and 4, maxCol
		// becomes 4, then 6, and then stays at 6 because 4 is below 6.
		for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++) {
			HSSFRow hssfRow = sheet.getRow(i);
			if (hssfRow != null && hssfRow.getLastCellNum() >= maxCol) {
				maxCol = hssfRow.getLastCellNum() + 1;
			}
		}
		System.err.println("amx Col" + maxCol);
		return maxCol;
	}

	private void processTableCell(Table table, HSSFSheet sheet)
			throws IOException, DocumentException {
		for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++) {
			HSSFRow hssfRow = sheet.getRow(i);

			// A missing row is printed as a row of empty cells, so the rows below keep their place.
			if (hssfRow == null) {
				hssfRow = sheet.createRow(i);
			}
			// Every column from 0 gets a slot, an absent cell an empty one, so no cell moves left.
			for (short j = 0; j < maxColumnNum; j++) {
				HSSFCell hssfCell = hssfRow.getCell(j);				

				// A negative column index ends only this row.
				if(j<0){
					break;
				}
				// The lookup scans all merged regions for every slot, so the cost grows with rows
				// times columns times regions.
				int cellPosition = getCellPosition(sheet, hssfRow, hssfCell, j);
				if (cellPosition == CELL_IN_REGION_NOT_FIRST) {
					continue;
				}
				// An absent anchor was created by getCellPosition and carries the region's spans.
				if (cellPosition == CELL_IN_REGION_FIRST) {
					hssfCell = hssfRow.getCell(j);
				}
				
				// For a slot that had no cell and anchors no region, hssfCell is still null here
				// even though getCellPosition created one in the row, so processCell returns an
				// empty Cell for it.
				Cell cell = processCell(sheet, hssfRow, hssfCell);
				// A runtime failure from addCell is printed and that one cell is left out, while
				// the rest of the row continues.
				try {
					table.addCell(cell);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A null cell gives an empty Cell that still fills one slot. For an anchor, the spans come
	 * from its region: a region over rows 2 to 3 and columns 1 to 4 gives rowspan 2 and colspan 4.
	 */
	private Cell processCell(HSSFSheet sheet, HSSFRow hssfRow,
			HSSFCell hssfCell) throws IOException, DocumentException {
		final Cell cell = new Cell();

		if (hssfCell == null) {
			return cell;
		}
		Region reg = (Region) map.get(hssfCell);
		if (reg != null) {
			int rows = reg.getRowTo() - reg.getRowFrom() + 1;
			int columns = reg.getColumnTo() - reg.getColumnFrom() + 1;
			cell.setColspan(columns);
			cell.setRowspan(rows);
		}

		if (hssfCell != null) {
			String value = processCellValue(sheet, hssfRow, hssfCell);

			Font f = processCellFonts(hssfCell);
			
			HSSFCellStyle style = hssfCell.getCellStyle();
			
			short horiAlign = style.getAlignment();
			cell.setHorizontalAlignment(convertCellHoriAlign(horiAlign));

			short verAlign = style.getVerticalAlignment();
			cell.setVerticalAlignment(convertCellVerticalAlign(verAlign));
				
			short fgcolor = style.getFillForegroundColor();
			// A fill index that is not in the HSSF palette gives a white background.
			Color cellColor = getColor(fgcolor,Color.WHITE);
			cell.setBackgroundColor(cellColor);
			
			Paragraph pg = new Paragraph(value, f);
			// The line limit is lifted so a long value is not cut to a fixed number of lines.
			cell.setMaxLines(Integer.MAX_VALUE);
			cell.add(pg);
		}
		return cell;
	}

	/**
	 * Combines the Rectangle side flags with bitwise OR, so top and left give TOP | LEFT, and all
	 * false gives 0. The four flags are also printed to standard error.
	 */
	private int getBorderLayout(boolean top, boolean btm, boolean left,
			boolean right) {
		System.err.println(top + "-" + btm + "-" + left + "-" + right);
		int value = 0;
		if (top) {
			value = value | Rectangle.TOP;
		}
		if (btm) {
			value = value | Rectangle.BOTTOM;
		}
		if (left) {
			value = value | Rectangle.LEFT;
		}
		if (right) {
			value = value | Rectangle.RIGHT;
		}
		return value;
	}

	/**
	 * Returns 1 point whatever style index is passed in.
	 */
	private float getBorder(int excelBorderStyle) {
		return 1F;
	}

	/**
	 * Unlisted Excel alignments, such as general, become centred, and fill becomes justified-all.
	 */
	private int convertCellHoriAlign(short align) {
		switch (align) {
		case HSSFCellStyle.ALIGN_LEFT:
			return Cell.ALIGN_LEFT;
		case HSSFCellStyle.ALIGN_CENTER:
			return Cell.ALIGN_CENTER;
		case HSSFCellStyle.ALIGN_RIGHT:
			return Cell.ALIGN_RIGHT;
		case HSSFCellStyle.ALIGN_FILL:
			return Cell.ALIGN_JUSTIFIED_ALL;
		case HSSFCellStyle.ALIGN_JUSTIFY:
			return Cell.ALIGN_JUSTIFIED;
		default:
			return Cell.ALIGN_CENTER;
		}
	}

	/**
	 * Any vertical alignment not listed maps to baseline.
	 */
	private int convertCellVerticalAlign(short align) {
		switch (align) {
		case HSSFCellStyle.VERTICAL_TOP:
			return Cell.ALIGN_TOP;
		case HSSFCellStyle.VERTICAL_CENTER:
			return Cell.ALIGN_MIDDLE;
		case HSSFCellStyle.VERTICAL_BOTTOM:
			return Cell.ALIGN_BOTTOM;
		case HSSFCellStyle.VERTICAL_JUSTIFY:
			return Cell.ALIGN_JUSTIFIED;
		default:
			return Cell.ALIGN_BASELINE;
		}
	}

	/**
	 * Looks the palette index up in HSSFColor's index table and builds an AWT colour from its RGB
	 * triplet. An index missing from the table gives defaultColor instead.
	 */
	private Color getColor(short color, Color defaultColor) {
		Color pdfColor = null;
		Hashtable table = HSSFColor.getIndexHash();
		HSSFColor hfColor = (HSSFColor) table.get(new Integer(color));
		if (hfColor != null) {
			short[] hexs = hfColor.getTriplet();
			pdfColor = new Color(hexs[0], hexs[1], hexs[2]);
			return pdfColor;
		} else {
			return defaultColor;
		}

	}

	private Font processCellFonts(HSSFCell cell) throws IOException,
			DocumentException {
		short fontIndex = cell.getCellStyle().getFontIndex();
		HSSFFont cellFont = workbook.getFontAt(fontIndex);

		short hssfColor = cellFont.getColor();
		int pdfFontStyle = 0;
		Color color = getColor(hssfColor, Color.BLACK);
		boolean italic = cellFont.getItalic();
		int bold = cellFont.getBoldweight();
		byte isUnderLine = cellFont.getUnderline();

		// Italic is checked first, so an italic underlined font loses its underline and keeps only
		// bold or plain italic. Without italic, underline wins over bold. Otherwise the style is
		// bold or normal.
		if (italic) {
			pdfFontStyle = (bold == HSSFFont.BOLDWEIGHT_BOLD) ? Font.BOLDITALIC
					: Font.ITALIC;
		} else if (isUnderLine > 0) {
			pdfFontStyle = Font.UNDERLINE;
		} else {
			pdfFontStyle = (bold == HSSFFont.BOLDWEIGHT_BOLD) ? Font.BOLD : Font.NORMAL;
		}
		int heightInPoints = cellFont.getFontHeightInPoints();
		String name = cellFont.getFontName();
		// The Excel font name is looked up in iText's FontFactory, using the size in points from
		// the Excel font.
		Font f = FontFactory.getFont(name, heightInPoints, pdfFontStyle,
				color);
		// fall back to the built-in Chinese font when iText does not know the font
		if (f.getFamilyname().equals("unknown")) {
			f = getDefaultChineseFont(heightInPoints, pdfFontStyle, color);
		}

		return f;
	}

	private String processCellValue(HSSFSheet sheet, HSSFRow hssfRow,
			HSSFCell hssfCell) {

		String value = null;

		// A formula is evaluated each time. A text, boolean or error result is shown as such; a
		// number gets at most 4 fraction digits and locale grouping, so 1234.56789 shows as
		// 1,234.5679 in an English locale.
		if (hssfCell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
			// A new evaluator is built for every formula cell, and its current row is set before
			// evaluate is called.
			HSSFFormulaEvaluator eval = new HSSFFormulaEvaluator(sheet,
					workbook);
			eval.setCurrentRow(hssfRow);
			HSSFFormulaEvaluator.CellValue newValue = eval.evaluate(hssfCell);
			if (newValue.getCellType() == HSSFCell.CELL_TYPE_STRING) {
				return newValue.getRichTextStringValue().getString();
			} else if (newValue.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
				return String.valueOf(newValue.getBooleanValue());
			} else if (newValue.getCellType() == HSSFCell.CELL_TYPE_ERROR) {
				return "#ERR" + newValue.getErrorValue();
			}
			NumberFormat formatter = NumberFormat.getInstance();
			formatter.setMaximumFractionDigits(4);
			double d = newValue.getNumberValue();
			value = formatter.format(d);
		} else {
			value = convertCellValue(hssfCell);
		}
		return value;
	}

	/**
	 * A positive number with a fraction uses Java's double text, so 2.5 gives "2.5" and 1234.5
	 * gives "1234.5" without grouping. Other numbers are formatted with locale grouping and up to
	 * 7 fraction digits, so 1234 gives "1,234" in an English locale. Because (int) rounds toward
	 * zero, -2.5 is not greater than -2 and takes the formatter branch. Blank and other cell types
	 * fall back to hssfCell.toString().
	 */
	private String convertCellValue(HSSFCell hssfCell) {
		switch (hssfCell.getCellType()) {
		case HSSFCell.CELL_TYPE_BOOLEAN:
			return new Boolean(hssfCell.getBooleanCellValue()).toString();
		case HSSFCell.CELL_TYPE_NUMERIC:
			double value = hssfCell.getNumericCellValue();
			int newInt = (int) value;
			double newdb = newInt;
			if (value > newdb) {
				return value + "";
			} else {
				NumberFormat formatter = NumberFormat.getInstance();
				formatter.setMaximumFractionDigits(7);
				return formatter.format(value);
			}
		case HSSFCell.CELL_TYPE_STRING:
			String cellValue = hssfCell.getStringCellValue();
			return cellValue;
		default:
			return hssfCell.toString();
		}
	}

	private Font getDefaultChineseFont(int size, int style, Color color)
			throws IOException, DocumentException {
		// The built-in CJK font STSong-Light is used with the horizontal UCS-2 GB encoding, not
		// embedded, and it is created anew on each call.
		BaseFont base = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
		// The fallback font is 4 points larger than the cell's font.
		Font chinese = new Font(base, size + 4, style, color);
		return chinese;
	}

	/**
	 * Errors are printed and rethrown; the conversion runs on a new printer built with imgFile.
	 */
	public void excelToPdf(String excelFile, String pdfFile, String imgFile) throws Exception {
		try {
			
			File input = new File(excelFile);
			FileInputStream fis = new FileInputStream(input);
			HSSFWorkbook workbook;
			// The input stream is closed once the workbook has been read, even when parsing fails.
			try {
				POIFSFileSystem fs = new POIFSFileSystem(fis);
				workbook = new HSSFWorkbook(fs);
			} finally {
				fis.close();
			}

			// The output file is created before printing starts, so it exists even when the
			// conversion fails.
			File out = new File(pdfFile);
			FileOutputStream fos = new FileOutputStream(out);
			
			ExcelToPDFPrinter print = new ExcelToPDFPrinter(imgFile);
			try {
				print.print(workbook, fos);
			} finally {
				fos.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Converts one fixed workbook path to a fixed PDF path with a fixed logo image and prints any
	 * exception.
	 */
	public static void main(String args[]) {
		try {
			//欲转为Pdf的文件
			String template = "E:/540TongJiTemplate/Result/CDYCTEST.xls";
			File input = new File(template);
			//读取文件
			FileInputStream fis = new FileInputStream(input);
			//文件系统
			POIFSFileSystem fs = new POIFSFileSystem(fis);
			//新的Excel工作簿
			HSSFWorkbook workbook = new HSSFWorkbook(fs);
			fis.close();
			//生成PDF文件
			File out = new File("E:/540TongJiTemplate/Result/CDYCTEST.pdf");
			FileOutputStream fos = new FileOutputStream(out);
			//获取logoImg
			String file = "E:/temp/img/540logo.GIF";
			//新的PDF
			ExcelToPDFPrinter pdf = new ExcelToPDFPrinter(file);
			//Excel转换为PDF输出
			pdf.print(workbook, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
