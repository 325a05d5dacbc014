/*
 * Renders the first sheet of an HSSF workbook as one iText table in a landscape A2 PDF, with an
 * optional image placed above it. print binds the shared document to the output stream,
 * processEachSheet sizes the table from the widest row, and processTableCell walks every row and
 * column slot in order. getCellPosition classifies each slot against the merged regions and stores
 * each region's top-left cell in map. processCell reads map back to set row and column spans, then
 * fills the cell with its text, font, alignment and fill colour.
 */
package callazo.excel.view;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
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

public class PDFPrinter implements ExcelOutputPrinter {

    /**
     * Landscape A2 document, created in the constructor, then attached to a writer and closed
     * inside print.
     */
    Document document = null;
    /**
     * Set by print before any cell is processed; font lookup and formula evaluation read it, so
     * the cell methods depend on print having assigned it.
     */
    HSSFWorkbook workbook = null;
    /**
     * Maps the top-left cell object of each merged region to that region; getCellPosition fills it
     * and processCell looks up the same cell object to find the span.
     */
    private HashMap map = null;
    private BaseFont baseChinese = null;
    public static final int NULL_CELL = 2;
    /**
     * Codes returned by getCellPosition for where a cell sits relative to the sheet's merged
     * regions.
     */
    public static final int CELL_IN_REGION_FIRST = 0;
    public static final int SINGLE_CELL = -1;
    public static final int CELL_IN_REGION_NOT_FIRST = 1;
    /**
     * Column count found by findMaxColNumber; it sizes the table and bounds the column loop of
     * every row.
     */
    private int maxColumnNum = 0;
    /**
     * Path of the image drawn above the table; null leaves out both the image and the spacer.
     */
    private String imageFile = null;

    public PDFPrinter() {
        document = new Document(PageSize.A2.rotate());
        map = new HashMap();
    }
    
    public PDFPrinter(String imageFile) {
        this();
        this.imageFile = imageFile;
    }

    /**
     * Only sheet 0 is printed. The writer is attached before open, and the whole table is built
     * before anything is added, so the image and spacer land above the table.
     */
    public void print(HSSFWorkbook workbook, OutputStream os)
            throws Exception {
        this.workbook = workbook;
        PdfWriter.getInstance(document, os);
        document.open();

        HSSFSheet sheet = workbook.getSheetAt(0);
        Table sheetTable = processEachSheet(sheet);
        if(imageFile != null){
	        Image jpg = Image.getInstance(imageFile);
	        jpg.setAlignment(Element.ALIGN_LEFT);
	        // The image is forced to 300 by 60 points whatever its own proportions, with 300
	        // points of space above it.
	        jpg.scaleAbsolute(300F, 60F);
	        jpg.setSpacingBefore(300F);
	        document.add(jpg);
	        // A paragraph of blanks acts as a spacer line between the image and the table.
	        Paragraph pg = new Paragraph("               ");
	        pg.setAlignment(Element.ALIGN_CENTER);
	        document.add(pg);
        }
        document.add(sheetTable);
        document.close();
    }

    /**
     * maxColumnNum must be set before processTableCell, which reads it as the per-row bound. The
     * table gets 4-point outer borders, 3-point spacing from processTable, no padding and 95
     * percent of the page width.
     */
    private Table processEachSheet(HSSFSheet sheet)
            throws BadElementException, IOException, DocumentException {
        maxColumnNum = findMaxColNumber(sheet);
        Table table = new Table(maxColumnNum);
        processTable(table);
        processTableCell(table, sheet);
        table.setBorderWidthBottom(4F);
        table.setBorderWidthLeft(4F);
        table.setBorderWidthRight(4F);
        table.setBorderWidthTop(4F);
        table.setCellpadding(0f);
        table.setWidth(95f);
        return table;
    }

    private void processTable(Table table) {
        table.setCellspacing(3F);
    }

    /**
     * Takes the first merged region that contains the slot. Its top-left slot returns
     * CELL_IN_REGION_FIRST and is stored in map, other slots in it return
     * CELL_IN_REGION_NOT_FIRST, and slots outside every region return SINGLE_CELL. For a region
     * over rows 2-3 and columns 1-2, slot (2,1) is first and (2,2), (3,1) and (3,2) are covered.
     */
    private int getCellPosition(HSSFSheet sheet, HSSFRow hssfRow,
            HSSFCell hssfCell, short colNum) {
        int rowNum = hssfRow.getRowNum();
        Region merged = null;
        if (hssfCell == null) {
            // An absent cell is created in the row so there is an object to use as the map key;
            // this adds it to the in-memory sheet, while the caller's own variable stays null.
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
            if (merged.getRowFrom() == rowNum && merged.getColumnFrom() == cellNum) {
                map.put(hssfCell, merged);
                return CELL_IN_REGION_FIRST;
            } else {
                return CELL_IN_REGION_NOT_FIRST;
            }
        }
        return SINGLE_CELL;
    }

    /**
     * Returns the column count: one more than the largest getLastCellNum (the index of a row's
     * last cell), or 0 when the sheet has no rows. For example, rows ending at 3 and 5 give 6.
     */
    private int findMaxColNumber(HSSFSheet sheet) {
        int maxCol = 0;
        for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++) {
            HSSFRow hssfRow = sheet.getRow(i);
            if (hssfRow != null) {
                // After a row ending at 5 sets maxCol to 6, a later row ending at 5 leaves it at 6
                // and one ending at 6 raises it to 7.
                if (hssfRow.getLastCellNum() >= maxCol) {
                    maxCol = hssfRow.getLastCellNum() + 1;
                }
            }
        }
        System.err.println("amx Col" + maxCol);
        return maxCol;
    }

    /**
     * Cells are added left to right, row by row, and the table puts each in its next free
     * position, so a spanned anchor fills the slots its covered cells leave out.
     */
    private void processTableCell(Table table, HSSFSheet sheet)
            throws IOException, DocumentException {
        for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++) {
            HSSFRow hssfRow = sheet.getRow(i);
            // A missing row is printed as a row of empty cells, so the rows below keep their place.
            if (hssfRow == null) {
                hssfRow = sheet.createRow(i);
            }
            // Every column from 0 up to maxColumnNum gets a slot, an absent cell an empty one, so
            // no cell moves left and no row adds more cells than the table has columns.
            for (short j = 0; j < this.maxColumnNum; j++) {
                HSSFCell hssfCell = hssfRow.getCell(j);
                // A negative index ends processing of this row only.
                if (j < 0) {
                    break;
                }
                int cellPosition = getCellPosition(sheet, hssfRow, hssfCell, j);
                // Covered slots are not added: the anchor's spans already occupy them, and an
                // extra cell would push later cells one place to the right.
                if (cellPosition == CELL_IN_REGION_NOT_FIRST) {
                    continue;
                }
                // An absent anchor was created by getCellPosition and carries the region's spans.
                if (cellPosition == CELL_IN_REGION_FIRST) {
                    hssfCell = hssfRow.getCell(j);
                }
                Cell cell = processCell(sheet, hssfRow, hssfCell);
                // A cell the table rejects with a runtime exception is printed and dropped; the
                // rest of the row continues.
                try {
                    table.addCell(cell);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns an empty Cell for an absent cell, so a missing slot still takes one table position.
     */
    private Cell processCell(HSSFSheet sheet, HSSFRow hssfRow, HSSFCell hssfCell)
            throws IOException, DocumentException {
        Cell cell = new Cell();
        // write merged cell
        if (hssfCell == null) {
            return cell;
        }
        Region reg = (Region) map.get(hssfCell);
        // Only anchors stored by getCellPosition have a region; one over rows 2-3 and columns 1-3
        // gives rowspan 2 and colspan 3.
        if (reg != null) {
            int rows = reg.getRowTo() - reg.getRowFrom() + 1;
            int columns = reg.getColumnTo() - reg.getColumnFrom() + 1;
            cell.setColspan(columns);
            cell.setRowspan(rows);
        }
        // get cell value
        String value = processCellValue(sheet, hssfRow, hssfCell);
        Font f = processCellFonts(hssfCell);
        HSSFCellStyle style = hssfCell.getCellStyle();
        short horiAlign = style.getAlignment();
        cell.setHorizontalAlignment(this.convertCellHoriAlign(horiAlign));
        short verAlign = style.getVerticalAlignment();
        cell.setVerticalAlignment(this.convertCellVerticalAlign(verAlign));

        // Color processing
        short fgcolor = style.getFillForegroundColor();
        // The fill's foreground palette index becomes the background; an index missing from the
        // palette gives white.
        Color cellColor = getColor(fgcolor, Color.WHITE);
        cell.setBackgroundColor(cellColor);
        Paragraph pg = new Paragraph(value, f);
        // Lifts the line limit so long text wraps onto as many lines as it needs.
        cell.setMaxLines(Integer.MAX_VALUE);
        cell.add(pg);
        return cell;

    }

    /**
     * Combines the four flags into a Rectangle border bitmask, e.g. top and left give TOP | LEFT
     * and none gives 0; the flags are also printed to standard error.
     */
    private int getBorderLayout(boolean top, boolean btm, boolean left,
            boolean right) {
        System.err.println(top + "-" + btm + "-" + left + "-" + right);
        int value = 0;
        if (top == true) {
            value |= Rectangle.TOP;
        }
        if (btm == true) {
            value |= Rectangle.BOTTOM;
        }
        if (left == true) {
            value |= Rectangle.LEFT;
        }
        if (right == true) {
            value |= Rectangle.RIGHT;
        }
        return value;
    }

    /**
     * Returns 1 point for any Excel border style.
     */
    private float getBorder(int excelBorderStyle) {
        return 1F;
    }

    /**
     * Excel general, centre-across-selection and any unlisted code map to centre; fill maps to
     * justified-all.
     */
    private int convertCellHoriAlign(short align) {
        switch (align) {
        case HSSFCellStyle.ALIGN_CENTER:
            return Rectangle.ALIGN_CENTER;
        case HSSFCellStyle.ALIGN_CENTER_SELECTION:
            return Rectangle.ALIGN_CENTER;
        case HSSFCellStyle.ALIGN_FILL:
            return Rectangle.ALIGN_JUSTIFIED_ALL;
        case HSSFCellStyle.ALIGN_GENERAL:
            return Rectangle.ALIGN_CENTER;
        case HSSFCellStyle.ALIGN_JUSTIFY:
            return Rectangle.ALIGN_JUSTIFIED;
        case HSSFCellStyle.ALIGN_LEFT:
            return Rectangle.ALIGN_LEFT;
        case HSSFCellStyle.ALIGN_RIGHT:
            return Rectangle.ALIGN_RIGHT;
        }
        return Rectangle.ALIGN_CENTER;
    }

    /**
     * Any code not listed maps to baseline.
     */
    private int convertCellVerticalAlign(short align) {
        switch (align) {
        case HSSFCellStyle.VERTICAL_BOTTOM:
            return Rectangle.ALIGN_BOTTOM;
        case HSSFCellStyle.VERTICAL_CENTER:
            return Rectangle.ALIGN_MIDDLE;
        case HSSFCellStyle.VERTICAL_JUSTIFY:
            return Rectangle.ALIGN_JUSTIFIED;
        case HSSFCellStyle.VERTICAL_TOP:
            return Rectangle.ALIGN_TOP;
        }
        return Rectangle.ALIGN_BASELINE;
    }

    /**
     * Looks the palette index up in POI's index table and builds an RGB colour from its triplet,
     * e.g. {255, 0, 0} gives Color(255, 0, 0); an index with no entry returns defaultColor.
     */
    private Color getColor(short color, Color defaultColor) {
        Color pdfColor = null;
        Hashtable table = HSSFColor.getIndexHash();
        HSSFColor hfColor = (HSSFColor) table.get(new Integer(color));
        if (hfColor != null) {
            short[] hexs = hfColor.getTriplet();
            pdfColor = new Color(hexs[0], hexs[1], hexs[2]);
        } else {
            return defaultColor;
        }
        return pdfColor;
    }

    /**
     * Italic wins over underline: italic with bold weight gives BOLDITALIC, italic alone ITALIC;
     * underline without italic gives UNDERLINE and drops bold; otherwise bold weight gives BOLD.
     * Colour falls back to black. When FontFactory yields a family name of "unknown", the Chinese
     * fallback is used with the same style and colour.
     */
    private Font processCellFonts(HSSFCell cell) throws IOException,
            DocumentException {
        // get cell font
        short fontIndex = cell.getCellStyle().getFontIndex();
        HSSFFont cellFont = workbook.getFontAt(fontIndex);
        short hssfColor = cellFont.getColor();
        int pdfFontStyle = Font.NORMAL;
        Color color = getColor(hssfColor, Color.BLACK);
        boolean italic = cellFont.getItalic();
        int bold = cellFont.getBoldweight();
        byte isUnderLine = cellFont.getUnderline();
        if (italic) {
            pdfFontStyle = bold == HSSFFont.BOLDWEIGHT_BOLD ? Font.BOLDITALIC
                    : Font.ITALIC;
        } else if (isUnderLine > 0) {
            pdfFontStyle = Font.UNDERLINE;
        } else {
            pdfFontStyle = bold == HSSFFont.BOLDWEIGHT_BOLD ? Font.BOLD
                    : Font.NORMAL;
        }
        int heightInPoints = cellFont.getFontHeightInPoints();
        String name = cellFont.getFontName();
        Font f = FontFactory.getFont(name, heightInPoints, pdfFontStyle, color);
        if (f.getFamilyname().equals("unknown")) {
            f = getDefaultChineseFont(heightInPoints, pdfFontStyle, color);
        }
        return f;

    }

    /**
     * Formula results are evaluated with a new evaluator for each cell. Text, boolean and error
     * results are shown as such. Numbers are formatted with grouping off and at most 4 fraction
     * digits, so 1234.56789 gives "1234.5679".
     */
    private String processCellValue(HSSFSheet sheet, HSSFRow hssfRow,
            HSSFCell hssfCell) {
        String value = null;
        if (hssfCell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
            // A new evaluator is made for each formula cell and pointed at the cell's row before
            // evaluating.
            HSSFFormulaEvaluator eval = new HSSFFormulaEvaluator(sheet,
                    workbook);
            eval.setCurrentRow(hssfRow);
            HSSFFormulaEvaluator.CellValue newValue = eval
                    .evaluate(hssfCell);
            if (newValue.getCellType() == HSSFCell.CELL_TYPE_STRING) {
                return newValue.getRichTextStringValue().getString();
            } else if (newValue.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
                return String.valueOf(newValue.getBooleanValue());
            } else if (newValue.getCellType() == HSSFCell.CELL_TYPE_ERROR) {
                return "#ERR" + newValue.getErrorValue();
            }
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setGroupingUsed(false);
            formatter.setMaximumFractionDigits(4);
            double d = newValue.getNumberValue();
            value = formatter.format(d);
            // Parsing the text back catches results that round to zero: -0.00001 formats as "-0",
            // parses to -0.0 with absolute value 0, and becomes "0". If the locale's output cannot
            // be parsed, the formatted text stays.
            try {
                double afterFormat = Double.parseDouble(value);
                double abValue = Math.abs(afterFormat);
                if (abValue == 0) {
                    value = "0";
                }
            } catch (NumberFormatException e) {

            }

        } else {
            value = convertCellValue(hssfCell);
        }
        return value;
    }

    /**
     * Booleans give "true" or "false", strings come back as stored, and other types use toString.
     * A number above its int truncation uses Double.toString, so 2.5 gives "2.5" and 3e9, past the
     * int range, gives "3.0E9"; otherwise the default locale's NumberFormat with grouping and up
     * to 7 fraction digits applies, so -2.5 gives "-2.5" and 1234.0 gives "1,234" in an English
     * locale.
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
        }
        return hssfCell.toString();
    }

    /**
     * Builds the STSong-Light base font with UniGB-UCS2-H encoding, not embedded, on each call,
     * and enlarges the size by 4 points, so a 10-point Excel font becomes 14.
     */
    private Font getDefaultChineseFont(int size, int style, Color color)
            throws IOException, DocumentException {
        BaseFont base = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false);
        Font chinese = new Font(base, size + 4, style, color);
        return chinese;
    }
    
    /**
     * Converts a workbook at a fixed local path into a PDF at another fixed path, with an image
     * above the table; the input stream is closed once the workbook is loaded.
     */
    public static void main(String[] args) throws Exception{
    	String template = "D:\\result.xls";
        File input = new File(template);
        FileInputStream fis = new FileInputStream(input);
        POIFSFileSystem fs = new POIFSFileSystem(fis);
        HSSFWorkbook workbook = new HSSFWorkbook(fs);
        fis.close();
        
        File out = new File("d:/out.pdf");
        FileOutputStream fos = new FileOutputStream(out);
        
        String file = "d:/devel/framework/source/callazo/util/示例logo.png";
        
        PDFPrinter pdf = new PDFPrinter(file);
        pdf.print(workbook, fos);
    }
}
