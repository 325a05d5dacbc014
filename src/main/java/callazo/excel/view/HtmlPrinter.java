/*
 * Turns the first sheet of an HSSF workbook into a single HTML page built up in a StringBuffer.
 * toHtml keeps the workbook and sheet in fields. sheetStart then writes a style block with one
 * .fontN class per font and one .cellN class per cell style. Each present row becomes a TR, and
 * its cells become TDs that name their .cellN class. Merged regions take two steps per cell:
 * isNotFirstInRegion records a top-left cell's region in map, and processCellStart reads it to
 * write rowspan and colspan. The buffers and map belong to the instance and are never cleared, so
 * a later toHtml call appends after earlier output.
 */
package callazo.excel.view;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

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

public class HtmlPrinter {
	private HSSFWorkbook workbook = null;
	/**
	 * HTML being built; toHtml returns this same object.
	 */
	private StringBuffer sb = null;
	/**
	 * The sheet being converted, read for row heights, merged-region lookups and the formula
	 * evaluator.
	 */
	private HSSFSheet iSheet = null;
	/**
	 * Maps a cell at the top-left of a merged region to that Region; isNotFirstInRegion fills it
	 * and processCellStart reads it for the same cell.
	 */
	private HashMap map = null;
	/**
	 * The style block, filled once by processCSS and then copied into sb.
	 */
	private StringBuffer cssBuffer = null;
	public HtmlPrinter(){
		sb = new StringBuffer();
		map = new HashMap();
		cssBuffer = new StringBuffer();
	}
	
	/**
	 * Only the sheet at index 0 is converted. Rows the sheet does not hold produce no TR at all,
	 * and processRow creates blank cells in gaps, so the caller's workbook gains cells.
	 */
	public StringBuffer toHtml(HSSFWorkbook workbook){
		this.workbook = workbook;
		HSSFSheet sheet = workbook.getSheetAt(0);
		iSheet = sheet;		
		
		sheetStart(sheet);
		
		//TODO: 改变输出方式，采样边转换边输出，而不是解析完成后输出
		for(int i=sheet.getFirstRowNum();i<=sheet.getLastRowNum();i++){
			HSSFRow hssfRow = sheet.getRow(i);
			if(hssfRow == null){
				continue;
			}
			processRow(hssfRow);
		}

		sheetEnd(sheet);
		return sb;
	}
	
	/**
	 * The value goes in unescaped; e.g. ("class", "cell3") gives class="cell3" with a space on
	 * each side, which keeps consecutive attributes apart.
	 */
	private String getAttriPair(String attribute,String value){
		return " " + attribute + "=\"" + value + "\" ";
	}
	
	private void sheetStart(HSSFSheet sheet){
		sb.append("<HTML>");
		// Fills cssBuffer, so it must run before the buffer is copied on the next line.
		processCSS();
		sb.append(cssBuffer.toString());
		//TODO: 去掉TD span设置
		sb.append("<BODY><table " + "cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:auto;'" + " align=\"center\">");
	}
	
	private void sheetEnd(HSSFSheet sheet){
		sb.append("</table></BODY></HTML>");
	}
	
	private void proceesMeta(){
		
	}
	private String processCSS(){
		cssBuffer.append("<style type=\"text/css\">\n");
		processFontCSS();
		processCellCSS();
		cssBuffer.append("</style>\n");
		return null;
	}
	
	/**
	 * Each font gets the class .font plus its index, the same name processFomulaFontFormat builds
	 * from a cell style's font index.
	 */
	private void processFontCSS(){
		int fontNum = workbook.getNumberOfFonts();
		for(short i=0;i<=fontNum;i++){
			// HSSF has no font index 4, so index fontNum is the last of fontNum font records
			if(i==4) continue;
			HSSFFont font = workbook.getFontAt(i);
			String fontPairs = getFontCSSPairs(font);
			String cssName = ".font" + i;
			
			cssBuffer.append("\n" + cssName + "\n{");			
			cssBuffer.append(fontPairs);
			cssBuffer.append("}\n");
		}
	}
	
	/**
	 * Values go out raw: the bold weight number (e.g. 700 gives font-weight:700), the height in
	 * whole points (e.g. 10pt), and the type offset as font-size-adjust. A color index with no
	 * known HSSF color falls back to black.
	 */
	private String getFontCSSPairs(HSSFFont font){
		StringBuffer fontBuffer = new StringBuffer();
		boolean isIta = font.getItalic();
		short boldweight = font.getBoldweight();
		short points = font.getFontHeightInPoints();
		String fontname = font.getFontName();
		short sizeadjust = font.getTypeOffset();
		short color = font.getColor();		
		
		//todo: 处理underlying HSSFFont.U_SINGLE
		
		String sColor = getColor(color, "#000000");		
		String sBoldWeight = boldweight + "";
		String sFontName = fontname;		
		
		String style = "normal";
		if(isIta){style = "italic";}		
		String size = points + "pt";
		
		fontBuffer.append(makeCSSPair("font-family", sFontName));
		fontBuffer.append(makeCSSPair("font-weight", sBoldWeight));
		fontBuffer.append(makeCSSPair("font-style", style));
		fontBuffer.append(makeCSSPair("font-size", size));
		fontBuffer.append(makeCSSPair("font-size-adjust", sizeadjust + ""));
		fontBuffer.append(makeCSSPair("color", sColor));
		return fontBuffer.toString();
	}
		
	/**
	 * Each cell style becomes a .cellN class, N being the style's index, which is the name
	 * applyCellStyle puts on a TD. The fill foreground color becomes the background, white when
	 * unknown. The style's font properties are repeated inside the class so plain cell text takes
	 * them without an extra element.
	 */
	private void processCellCSS(){		
		int cssStyleNum = workbook.getNumCellStyles();
		
		for(short i=0;i<cssStyleNum;i++){
			HSSFCellStyle style = workbook.getCellStyleAt(i);
			short horizalAlignment = style.getAlignment();
			short verticalAlign = style.getVerticalAlignment();
			short fgcolor = style.getFillForegroundColor();
			
			short borderLeft = style.getBorderLeft();
			short borderRight = style.getBorderRight();
			short borderTop = style.getBorderTop();
			short borderBottom = style.getBorderBottom();
			
			String leftBdClr = getColor(style.getLeftBorderColor(), "#000000");
			String rightBdClr = getColor(style.getRightBorderColor(), "#000000");
			String topBdClr = getColor(style.getTopBorderColor(), "#000000");
			String btmBdClr = getColor(style.getBottomBorderColor(), "#000000");
			
			String sBLeft = getBorderCSSString(borderLeft);
			String sBRight = getBorderCSSString(borderRight);
			String sBTop = getBorderCSSString(borderTop);
			String sBBtm = getBorderCSSString(borderBottom);
			
			short fontIndex = style.getFontIndex();
			
			HSSFFont font = workbook.getFontAt(fontIndex);
						
			String color = getColor(fgcolor, "#FFFFFF");	
			
			String hoAligh = convertCellHoriAlign(horizalAlignment);
			String verAlign = convertCellVerticalAlign(verticalAlign);
			
			
		    cssBuffer.append("\n.cell" + style.getIndex());
			cssBuffer.append("\n{\n");		
			cssBuffer.append(makeCSSPair("vertical-align", verAlign));
			cssBuffer.append(makeCSSPair("text-align", hoAligh));
			cssBuffer.append(makeCSSPair("background", color));
			cssBuffer.append(getFontCSSPairs(font));
			
			// A side is written only when its border style is not none; e.g. a double left border
			// gives border-left:2pt double followed by its color.
			if(sBLeft.length() > 0)
				cssBuffer.append(makeCSSPair("border-left", sBLeft + " " + leftBdClr));
			if(sBRight.length() > 0)
				cssBuffer.append(makeCSSPair("border-right", sBRight + " " + rightBdClr));
			if(sBTop.length() > 0)
				cssBuffer.append(makeCSSPair("border-top", sBTop + " " + topBdClr));
			if(sBBtm.length() > 0)
				cssBuffer.append(makeCSSPair("border-bottom", sBBtm + " " + btmBdClr));
			
			// Every cell class forbids wrapping, so text breaks only at the br tags
			// convertSpaceChar inserts.
			cssBuffer.append(makeCSSPair("white-space","nowrap"));			
			cssBuffer.append("}\n");			
		}		
	}
	
	// no border (0) gives no CSS, a double border (6) is drawn double, every other border style as
	// a thin solid line
	public String getBorderCSSString(short borderAttr){
		switch(borderAttr){
		case HSSFCellStyle.BORDER_NONE: return "";
		case HSSFCellStyle.BORDER_DOUBLE: return "2pt double";
		default: return "1pt solid";
		}		
	}
	/**
	 * e.g. ("color", "#000000") gives color:#000000; followed by a newline.
	 */
	private String makeCSSPair(String key,String value){
		return key + ":" + value + ";\n";
	}
	
	/**
	 * The row height is cut to whole points, e.g. 12.75 becomes 12, giving style="height:12pt".
	 */
	private void processRowStart(HSSFRow hssfRow){
		String height = (int)hssfRow.getHeightInPoints() + "";		
		if(height.length()==0){
			height = (int)iSheet.getDefaultRowHeightInPoints() + "";
			System.out.println(height);
		}
		sb.append("\n<TR ");	
		sb.append(getAttriPair("style", "height:" + height + "pt"));
		sb.append(">\n");
	}
	private void processRowEnd(HSSFRow hssfRow){
		sb.append("</TR>\n");
	}
	
	/**
	 * The map lookup finds a region only for a top-left cell that isNotFirstInRegion has just
	 * recorded; e.g. rows 2 to 3 and columns 1 to 3 give rowspan 2 and colspan 3.
	 */
	private void processCellStart(HSSFRow hssfRow,HSSFCell hssfCell){
		sb.append("<TD");
		//处理跨行跨列
		Region reg = (Region)map.get(hssfCell);
		if(reg != null){
			int rows = reg.getRowTo() - reg.getRowFrom() + 1;
			int columns = reg.getColumnTo() - reg.getColumnFrom() + 1;
			String rowspan = rows + "";
			String colspan = columns + "";
			
			sb.append(getAttriPair("rowspan", rowspan));
			sb.append(getAttriPair("colspan", colspan));						
		}		
		applyCellStyle(hssfCell);
		
		sb.append(">");
	}
	private void processCellEnd(HSSFCell hssfCell){
		sb.append("</TD>");
	}
	
	private void processRow(HSSFRow hssfRow){
		processRowStart(hssfRow);
		// Gaps in the row, from column 0 on, are created as blank cells so that each gets its TD.
		// Cells inside a merged region but not at its top-left corner (result 1) get no TD,
		// because the corner's spans cover them.
		for(short j=0;j<=hssfRow.getLastCellNum();j++){
			HSSFCell hssfCell = hssfRow.getCell(j);
			if(hssfCell == null){
				hssfCell = hssfRow.createCell(j);
			}
			
			// Must run before processCell, since it stores a top-left cell's region in map for
			// processCellStart.
			int isInreginButNotFirst = isNotFirstInRegion(hssfRow.getRowNum(),hssfCell);
			
			// Cells outside any region (-1) and top-left cells (0) are both written.
			if(isInreginButNotFirst <= 0)
				processCell(hssfRow, hssfCell);					
		}
		processRowEnd(hssfRow);		
	}
	
	private boolean hasImage(int rowNum,HSSFCell hssfCell){
		return true;		
	}
	
	//返回 -1 不在合并的单元格中  0 在合并单元格中,并且是合并单元格中首元素  1 在合并单元格中 但不是首元素  2 单元格为空
	private int isNotFirstInRegion(int rowNum,HSSFCell hssfCell){
		if(hssfCell == null){
			//TODO 待验证
			return 2;
		}
		Region merged = null;
		short cellNum = hssfCell.getCellNum();
		for(int i=0;i<iSheet.getNumMergedRegions();i++){
			Region reg = iSheet.getMergedRegionAt(i);
			if(reg.contains(rowNum, cellNum)){
				merged = reg;
				break;
			}
		}
		
		if(merged != null){						
			if(merged.getRowFrom() == rowNum && merged.getColumnFrom() == cellNum){
				map.put(hssfCell, merged);
				
				return 0;
			}
			else{
				return 1;
			}
		}
		else{
			return -1;
		}		
	}
	
	/**
	 * A fresh evaluator is built for each formula cell, with the current row set before evaluate.
	 * Formula results are wrapped in a font element; other cells go through convertCellValue.
	 */
	private void processCell(HSSFRow hssfRow,HSSFCell hssfCell){
		processCellStart(hssfRow, hssfCell);
		if(hssfCell!=null){
			if(hssfCell.getCellType() == HSSFCell.CELL_TYPE_FORMULA){
				//TODO: 提供内部evaluator及外部evaluator的API支持
				HSSFFormulaEvaluator eval = new HSSFFormulaEvaluator(iSheet,workbook);
               			
				eval.setCurrentRow(hssfRow);
				HSSFFormulaEvaluator.CellValue newValue = eval.evaluate(hssfCell);				
				processFomulaFontFormat(hssfCell);
				if(newValue.getCellType() == HSSFCell.CELL_TYPE_STRING){
					// String results are escaped the same way as plain text cells.
					sb.append(convertSpaceChar(newValue.getRichTextStringValue().getString()));
				}else if(newValue.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN){
					sb.append(newValue.getBooleanValue());
				}else if(newValue.getCellType() == HSSFCell.CELL_TYPE_ERROR){
					// An error result is written as #ERR followed by its numeric error code.
					sb.append("#ERR").append(newValue.getErrorValue());
				}else{
					//TODO:计算精度问题 
					// an English format, so that parseDouble reads its decimal point
					NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
					formatter.setMaximumFractionDigits(4);
					// grouping separators would make the text unparsable below
					formatter.setGroupingUsed(false);
					// The value is rounded to at most four decimals and parsed back, so Java's
					// double text is what appears; e.g. 2/3 gives 0.6667, while 5 gives "5" and
					// then 5.0.
					double d = newValue.getNumberValue();
					String newD = formatter.format(d);
					
					sb.append(Double.parseDouble(newD));
				}
				processFomulaFontFormatEnd();
			}
			else{
				sb.append(convertCellValue(hssfCell));
			}
		}		
		processCellEnd(hssfCell);
	}
	
	/**
	 * Only formula results get this element; its fontN class comes from the cell style's font
	 * index and matches a class from processFontCSS.
	 */
	private void processFomulaFontFormat(HSSFCell cell){
		int fontIndex = cell.getCellStyle().getFontIndex();
		String fontClass = "font" + fontIndex;
		
		sb.append("<font ");
		sb.append(getAttriPair("class", fontClass));
		sb.append(">");		
	}
	
	private void processFomulaFontFormatEnd(){
		sb.append("</font>");		
	}
	
	/**
	 * Numbers use Java's double text, e.g. 5 gives 5.0 and 12345678 gives 1.2345678E7. Strings are
	 * escaped, and blanks and other types fall back to the cell's own toString.
	 */
	private String convertCellValue(HSSFCell hssfCell){
		switch(hssfCell.getCellType()){
		case HSSFCell.CELL_TYPE_NUMERIC : return hssfCell.getNumericCellValue() + "";
		case HSSFCell.CELL_TYPE_STRING : {
			String cellValue = hssfCell.getStringCellValue();			
			return convertSpaceChar(cellValue);			
		}
		case HSSFCell.CELL_TYPE_BOOLEAN : return new Boolean(hssfCell.getBooleanCellValue()).toString();		
		default : return hssfCell.toString();		
		}
	}
	
	/**
	 * Ampersands are escaped first so the entities added later are not escaped again. Newlines
	 * become <br> after escaping so the tag survives. Each space becomes &nbsp; so runs of spaces
	 * are kept, e.g. "a  b" gives "a&nbsp;&nbsp;b".
	 */
	private String convertSpaceChar(String input){
		// escape markup characters so cell text is shown as text
		String escaped = input.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		String nexline = escaped.replaceAll("\n", "<br>");
		String space = nexline.replaceAll(" ", "&nbsp;");
		return space;
	}
	
	/**
	 * The class cellN names the rule processCellCSS wrote for this style index.
	 */
	private void applyCellStyle(HSSFCell hssfCell) {		
		short cellIndex = hssfCell.getCellStyle().getIndex();
		String className = "cell" + cellIndex;
		
		sb.append(getAttriPair("class", className));
	}
	
	/**
	 * Any unknown value falls back to general, the same as the general preset.
	 */
	private String convertCellHoriAlign(short align){
		switch(align){
		case HSSFCellStyle.ALIGN_LEFT : return "left";                   /* horizontal alignment presets */
		case HSSFCellStyle.ALIGN_GENERAL: return "general";
		case HSSFCellStyle.ALIGN_CENTER : return "center";             
		case HSSFCellStyle.ALIGN_FILL: return "char";
		case HSSFCellStyle.ALIGN_RIGHT: return "right";
		case HSSFCellStyle.ALIGN_JUSTIFY : return "justify";
			default: return "general";
		}
	}
	
	/**
	 * Justify and any unknown value both map to baseline.
	 */
	private String convertCellVerticalAlign(short align){
		switch(align){
		case HSSFCellStyle.VERTICAL_TOP : return "top";
		case HSSFCellStyle.VERTICAL_CENTER: return "middle";
		case HSSFCellStyle.VERTICAL_BOTTOM : return "bottom";
		case HSSFCellStyle.VERTICAL_JUSTIFY : return "baseline";
			default: return "baseline";
		}
	}
	
	/**
	 * Looks the index up in HSSFColor's index table and joins its three components as two-digit
	 * hex; e.g. the triplet 255, 0, 128 gives #ff0080. An index not in the table returns defaultC.
	 */
	private String getColor(short color,String defaultC){
		String result = defaultC;
		Hashtable table = HSSFColor.getIndexHash();
		
		Integer key = new Integer(color);
		HSSFColor hfColor= (HSSFColor)table.get(key);
		if(hfColor != null){
			short[] hexs = hfColor.getTriplet();						
			String h1 = Integer.toHexString(hexs[0]);
			if(h1.length() == 1)
				h1 = "0" + h1;
			String h2 = Integer.toHexString(hexs[1]);
			if(h2.length() == 1)
				h2 = "0" + h2;
			String h3 = Integer.toHexString(hexs[2]);
			if(h3.length() == 1)
				h3 = "0" + h3;					
			
			result = "#" + h1 + h2 + h3;					
		}
		
		return result;
	}
	
	/**
	 * Converts the page.xls resource found beside this class and writes the page to a fixed local
	 * file.
	 */
	public static void main(String[] args) throws Exception{
		HtmlPrinter hp = new HtmlPrinter();
		
		InputStream fis = HtmlPrinter.class.getResourceAsStream("page.xls");
		
		POIFSFileSystem fs = new POIFSFileSystem(fis);
		HSSFWorkbook workbook = new HSSFWorkbook(fs);
		// The stream can be closed here because the workbook has already been built from the file
		// system read from it.
		fis.close();
		
		
		StringBuffer s = hp.toHtml(workbook);
		File f = new File("d:/out.html");
		FileWriter fw = new FileWriter(f);
		BufferedWriter bw = new BufferedWriter(fw);
		bw.write(s.toString());
		bw.close();
		fw.close();
	}
		
}
