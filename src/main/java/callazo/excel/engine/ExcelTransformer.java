/*
 * Fills the first sheet of an HSSF template from a map of bean names to lists of tuples and
 * returns the workbook, which can also be read from and written to files. Template cells hold
 * ${...} placeholders, $[...] row-relative formulas, $<OP@row(col)> range formulas and $= computed
 * formulas. makeBeanGroups scans each template row and records a BeanGroup keyed by the row number
 * it will have after expansion. expandRows then shifts rows down and clones each group's row once
 * per extra tuple. processAllRows walks the expanded sheet and fills the n-th copy from the n-th
 * tuple. The sheet, group map and bean map are instance fields shared by these steps.
 */
package callazo.excel.engine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

import callazo.data.ColumnDef;
import callazo.data.Tuple;
import callazo.data.TupleImpl;

public class ExcelTransformer {

    /** 要操作的工作表 */
    private HSSFSheet sheet = null;
    /** 组的数组. */
    private Map groups = null;
    /** 原来合并单元格的集合. */
    private List orgRegions = null;
    /**
     * Bean name to List of Tuple; assigned at the start of each transform and read while groups
     * are built.
     */
    private Map beanMap = null;
    private HSSFWorkbook workbook = null;

    /**
     * The constructor is the only place these two collections are created, and later code only
     * adds to them, so entries from an earlier transform stay when the same instance is used
     * again.
     */
    public ExcelTransformer() {
        orgRegions = new ArrayList();
        groups = new HashMap();
    }
    /**
     * @param srcFilePath
     * @param beanParams
     * @param destFilePath
     * @throws Exception
     */
    public HSSFWorkbook transformXLS(String srcFilePath, Map beanParams, String destFilePath) throws Exception {
        beanMap = beanParams;
        InputStream is = new BufferedInputStream(new FileInputStream(srcFilePath));
        try {
            workbook = transformXLS(is, beanParams);
        } finally {
            is.close();
        }
        // The destination is opened only after the transform returns, so an exception while
        // transforming leaves the destination file untouched.
        OutputStream os = new BufferedOutputStream(new FileOutputStream(destFilePath));
        try {
            workbook.write(os);
            os.flush();
        } finally {
            os.close();
        }
        return workbook;
    }
    /**
     * @param is
     * @param beanParams
     */
    public HSSFWorkbook transformXLS(InputStream is, Map beanParams) throws Exception {
        beanMap = beanParams;
        /* 建立POI对象,读出工作簿，并读出要操作的工作表. */
        int sheetNo = 0;
        // Only sheet 0 is transformed; any other sheets are written back as they were read.
        POIFSFileSystem fs = new POIFSFileSystem(is);
        workbook = new HSSFWorkbook(fs);
        sheet = workbook.getSheetAt(sheetNo);
        // The order matters: group keys are computed as row numbers after expansion, expandRows
        // relies on those keys matching rows as it shifts them, and processAllRows reads the
        // expanded rows.
        copyOrigRegion();
        makeBeanGroups();
        expandRows();
        processAllRows();
        postMergedRegion();
        return workbook;
    }

    /**
     * Keeps separate Region copies of every merged region as the template had them, taken before
     * any row is shifted.
     */
    private void copyOrigRegion() {
        for (int i = 0; i < sheet.getNumMergedRegions(); i++) {
        	Region mr = sheet.getMergedRegionAt(i);
        	Region clone = new Region(mr.getRowFrom(), mr.getColumnFrom(), mr.getRowTo(), mr.getColumnTo());
        	orgRegions.add(clone);
        }
    }

    /**
     * A group's size is the tuple count of the first bean name met in the row. The row grows to
     * that many rows, so offset pushes later keys down by size-1. Example: 3 tuples at template
     * row 2, then 4 at row 5, give keys 2 and 7. A bean that is missing or has no tuples gives
     * size 0; its template row stays as one row.
     */
    private void makeBeanGroups() {
        /*
         * 每个beanGroup的长度应该是其第一个bean列表的长度.
         */
        int offset = 0;
        for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++) {
            HSSFRow row = sheet.getRow(i);
            if (row == null) continue;
            int absRowNum = i + offset;
            BeanGroup group = null;
            boolean isFirstBean = true;
            /* 遍历这个行,找到其所有的带map的单元格.group看一下beanList,看看包含这个bean,否则加进去. */
            for (short cellNum = row.getFirstCellNum(); cellNum <= row.getLastCellNum(); cellNum++) {
                HSSFCell cell = row.getCell(cellNum);
                if (cell == null) continue;
                if (cell.getCellType() != HSSFCell.CELL_TYPE_STRING) continue;
                Set beanList = getBeanName(cell);
                // 通过beanName来绑定bean.
                for (Iterator beanName = beanList.iterator(); beanName.hasNext();) {
                    String name = (String) beanName.next();
                    // 表明是第一个元素.
                    if (group == null) {
                        // A group exists only for rows whose string cells hold at least one
                        // ${bean.…} reference, so other rows get no key in groups.
                        group = new BeanGroup();
                        // 建立映射关系.绑定到单元格.
                        group.setRowNum(i);
                        group.setAbsRowNum(absRowNum);
                        groups.put(new Integer(absRowNum), group);
                    }
                    /* 这个单元格涉及了这个bean的映射,找到对应的属性和单元格. */
                    List beanValues = (List) beanMap.get(name);
                    Map colMap = group.getColCollections();
                    // Each column gets one list; a cell naming two beans adds two entries, in the
                    // Set's iteration order.
                    List l = (List) colMap.get(new Short(cellNum));
                    if (l == null) {
                        l = new ArrayList();
                        // 映射集合是每一个具体的Propertie的集合.比如P.name list.
                        l.add(beanValues);
                        colMap.put(new Short(cellNum), l);
                    } else {
                        l.add(beanValues);
                    }
                    // 对第一个元素进行特殊处理.包含了大小,规模.
                    if (isFirstBean) {
                        int size = beanValues == null ? 0 : beanValues.size();
                        group.setSize(size);
                        offset = offset + Math.max(size, 1) - 1;
                        isFirstBean = false;
                    }
                }
            }
        }
    }
    /**
     * @param parentRow
     *            要创建子行的行.
     * @param size
     *            创建子行的个数.
     */
    private void createBeanRows(HSSFRow parentRow, int size) {
        System.out.println(sheet.getLastRowNum());
        // Moves every row below the template down by size-1, with row heights, which frees size-1
        // rows directly beneath it; e.g. template row 3 with size 4 moves row 4 to row 7, and rows
        // 4 to 6 are then filled by cloneRows.
        sheet.shiftRows(parentRow.getRowNum() + 1, sheet.getLastRowNum(), size - 1, true, false);
        System.out.println(sheet.getLastRowNum());
        /* 映射关系已经定了,只需要copy row就可以了.克隆size-1次. */
        cloneRows(parentRow, size);
    }
    /**
     * @param parentRow
     *            模板行.
     * @param size
     *            行的个数.
     */
    private void cloneRows(HSSFRow parentRow, int size) {
        // Writes copies into rows parentRowNum+1 to parentRowNum+size-1 and creates any row the
        // shift left empty; a size of 1 or less copies nothing.
        int parentRowNum = parentRow.getRowNum();
        for (int i = 0; i < size - 1; i++) {
            int desRowNum = parentRowNum + i + 1;
            HSSFRow destRow = sheet.getRow(desRowNum);
            if (destRow == null) {
                destRow = sheet.createRow(desRowNum);
            }
            copyRowValue(parentRow, destRow);
        }
    }

    private void copyRowValue(HSSFRow parentRow, HSSFRow destRow) {
        short cellNum;
        for (cellNum = parentRow.getFirstCellNum(); cellNum <= parentRow.getLastCellNum(); cellNum++) {
            HSSFCell parentCell = parentRow.getCell(cellNum);
            HSSFCell newCell = destRow.getCell(cellNum);
            if (parentCell == null) {
                // Missing template cells are created blank, so the template row gains cells across
                // its whole range and the copy has no gaps.
                parentCell = parentRow.createCell(cellNum);
            }
            if (newCell == null) {
                newCell = destRow.createCell(cellNum);
            }
            copyCell(parentCell, newCell, true);
        }
    }

    private void copyCell(HSSFCell oldCell, HSSFCell newCell, boolean copyStyle) {
        if (copyStyle) {
            newCell.setCellStyle(oldCell.getCellStyle());
        }
        // Formula cells fall through to default, so only their style reaches the copy.
        switch (oldCell.getCellType()) {
        case HSSFCell.CELL_TYPE_STRING:
            // Placeholder text is copied as is, so every clone carries the same ${...} text, which
            // processAllRows later fills from a different tuple.
            newCell.setCellValue(oldCell.getStringCellValue());
            break;
        case HSSFCell.CELL_TYPE_NUMERIC:
            newCell.setCellValue(oldCell.getNumericCellValue());
            break;
        case HSSFCell.CELL_TYPE_BLANK:
            newCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
            break;
        case HSSFCell.CELL_TYPE_BOOLEAN:
            newCell.setCellValue(oldCell.getBooleanCellValue());
            break;
        case HSSFCell.CELL_TYPE_ERROR:
            newCell.setCellErrorValue(oldCell.getErrorCellValue());
            break;
        default:
            break;
        }
    }
    /**
     * @param cell
     * @return 单元格中所有${bean.property}引用的bean名称.
     */
    private Set getBeanName(HSSFCell cell) {
        // Collects the text between each "${" and the first "." after it; e.g. "${p.name} of
        // ${q.age}" gives {p, q}. A bean named twice in one cell is counted once because the
        // result is a Set.
        Set l = new HashSet();
        String cellValue = cell.getStringCellValue();
        String result = null;
        int indexB = cellValue.indexOf("${");
        while (indexB >= 0) {
            int firstrB = cellValue.indexOf("}");
            String sub1 = cellValue.substring(indexB + 2, firstrB);
            int index = sub1.indexOf(".");
            result = sub1.substring(0, index);
            l.add(result);
            cellValue = cellValue.substring(firstrB + 1, cellValue.length());
            indexB = cellValue.indexOf("${");
        }
        return l;
    }
    /**
     * 此方法完全确定了所扩展的 行数.
     */
    private void expandRows() {
        // Row i is looked up after earlier groups have already been shifted, so a key (a row
        // number after expansion) points at its template row at that moment. Rows cloned here are
        // visited as well, but no key falls inside another group's span, because the next key is
        // at least the key plus the size.
        for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++) {
            HSSFRow row = sheet.getRow(i);
            // 只需要一个bean就够了.其他不用考虑.
            BeanGroup group = (BeanGroup) groups.get(new Integer(i));
            if (group != null) {
                int size = group.getSize();
                // Size 0 or 1 leaves the template row as a single row.
                if (size > 1) {
                    createBeanRows(row, size);
                    System.err.println("size:" + size);
                }
            }
        }
    }

    private void processAllRows() {
        /* 通过已经建立的group信息,有序遍历,处理和显示. */
        for (int i = sheet.getFirstRowNum(); i <= sheet.getLastRowNum(); i++) {
            /* 遍历这一行,找到其所有的带map的单元格.group看一下beanList. */
            HSSFRow row = sheet.getRow(i);
            if (row == null) continue;
            BeanGroup group = (BeanGroup) groups.get(new Integer(i));
            // 对全sheet按照顺序遍历,如果有group,就按组处理,否则作一般处理.
            if (group != null) {
                // Rows i to i+size-1 are the template row and its clones, and beanNum picks the
                // tuple each row is filled from; afterwards i jumps to the group's last row. A
                // group of size 0 runs no iteration, so none of its row's cells are processed.
                int curRow = 0, beanNum = 0;
                for (beanNum = 0; beanNum < group.getSize(); beanNum++) {
                    curRow = i + beanNum;
                    System.err.println("current process row is" + curRow);
                    row = sheet.getRow(curRow);
                    // 不一定有数据,不需要考虑.
                    if (row == null) {
                        continue;
                    }
                    for (short cellNum = row.getFirstCellNum(); cellNum <= row.getLastCellNum(); cellNum++) {
                        HSSFCell cell = row.getCell(cellNum);
                        processCell(cell, beanNum, row, group, cellNum);
                    }
                    System.out.println("");
                }
                // 设置到最后的行.
                // 连续beanNum行,组中的一个
                if (beanNum > 0) i = beanNum - 1 + i;
            } else {
                /* 没有Group信息,方法行有关的一般处理或者公式,用于计算. */
                for (short cellNum = row.getFirstCellNum(); cellNum <= row.getLastCellNum(); cellNum++) {
                    // Rows outside groups pass bean index -1 and no group, so their ${...} cells
                    // keep their text while their $[ and $< cells are still converted.
                    HSSFCell cell = row.getCell(cellNum);
                    processCell(cell, -1, row, null, cellNum);
                }
            }
        }
    }
    /**
     * @param cell
     * @param beanIndex
     * @param row
     * @param group
     * @param coNum
     */
    private void processCell(HSSFCell cell, int beanIndex, HSSFRow row, BeanGroup group, short coNum) {
        // 找到一个单元格,判断是否是EL表达式,如果是,填充值,如果不是,特殊Excel常量.
        if (cell == null) { /* 没有单元格时创建相应的单元格. */
            // A missing cell is created empty, and nothing else is done to it.
            if (coNum >= 0) {
                cell = row.createCell(coNum);
            }
            return;
        }
        // Only string cells are inspected; "${" anywhere in the text takes precedence over the $[
        // and $< prefixes, which count only at the start.
        if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
            String value = cell.getStringCellValue();
            /* 只处理$开头的EL表达式. */
            if (value.indexOf("${") >= 0) {// 找到属性，并显示它.
                fillBeanPropertyValue(cell, beanIndex, coNum, group);
            } else {
                if (value.startsWith("$[")) {
                    convertExcelFormula(cell, row);
                } else if (value.startsWith("$<")) {
                    convertMetaFormula(cell, coNum);
                }
            }
        }
    }
    /**
     * @param cell
     * @param row
     */
    private void convertExcelFormula(HSSFCell cell, HSSFRow row) {
        String cellValue = cell.getStringCellValue();
        // getRowNum is 0-based; convertShiftRowNumber turns it into Excel's 1-based row before
        // substituting.
        String convertedValue = convertShiftRowNumber(cellValue, row.getRowNum());
        cell.setCellValue(convertedValue);
        cell.setCellFormula(convertedValue);
    }
    /**
     * @param cell
     * @param beanIndex
     * @param coNum
     * @param group
     */
    private void fillBeanPropertyValue(HSSFCell cell, int beanIndex, short coNum, BeanGroup group) {
        // Without a group there is no column map, so the cell keeps its placeholder text.
        if (group == null) return;
        // 绑定beanGroup信息之
        List l = (List) group.getColCollections().get(new Short(coNum));
        // 找到List中对应theBeanIndex的List,并填充值.
        updateBeanPropertyValue(l, cell, beanIndex);
    }
    /**
     * @param beanList
     * @param cell
     * @param beanIndex
     */
    private void updateBeanPropertyValue(List beanList, HSSFCell cell, int beanIndex) {
        int cellType = cell.getCellType();
        String cellValue = cell.getStringCellValue();
        // 处理定义excel计算式.
        if (cellValue.startsWith("$=")) {
            cellType = HSSFCell.CELL_TYPE_FORMULA;
            cellValue = cellValue.substring(2, cellValue.length());
        }
        int propertySize = 0; // 多个属性混合在一个表达中的出现次数.
        // 表明该表达中有字符型.
        int noNumericProperty = 0;
        /* 这里，只要找到对应的那个属性的值就可以了，另外的就是记录这个到底是real name对映射. */
        for (int bean = 0; bean < beanList.size(); bean++) {
            List beans = (List) beanList.get(bean);
            if (beans == null) continue;
            Tuple t = null;
            // When this row's index is past the end of a bean's list (a longer first bean set the
            // group size), a tuple of default values with the first element's schema fills the row
            // instead.
            if (beans.size() <= beanIndex) {
                Tuple first = (Tuple) beans.get(0);
                // 按照第一个(也就是因任意一个元素的元组,其schema是相同的)和任意一个进行填充.没有数据,所以全部设置默认值.
                t = TupleImpl.getTupleWithDefaultValue(first.getSchema());
            } else {
                t = (Tuple) beans.get(beanIndex);
            }
            // 找到表达式中含有的属性名称.
            List propertyList = new ArrayList();
            for (int i = 0; i < t.size(); i++) {
            	// EL名称都是小写.
                String columnName = t.getSchema().getColumnDef(i).name().toLowerCase();
                // Matching uses the column name in lower case inside ${}; a placeholder written
                // any other way is not replaced here.
                if (cellValue.indexOf("${" + columnName + "}") >= 0) {
                    propertyList.add(columnName);
                }
            }
            // 表达式中的实际属性.
            for (int proIndex = 0; proIndex < propertyList.size(); proIndex++) {
                propertySize++;
                String property = (String) propertyList.get(proIndex);
                Object obj = t.get(property);
                // A null value ends the method at once, leaving the cell's original text and type,
                // even if other placeholders were already replaced in the local copy.
                if (obj == null) return;
                int index = t.index(property);
                int type = t.getSchema().getColumnDef(index).type();
                String after = null;
                // Double, long, integer, short and BigDecimal are numeric; boolean, date and string
                // count as non-numeric and keep the cell a string.
                if (type == ColumnDef.DOUBLE) {
                    Double value = (Double) obj;
                    // Each branch replaces every occurrence of ${property} in the working text
                    // with the value's string form; e.g. DOUBLE 12.5 gives "12.5" and LONG 7 gives
                    // "7".
                    after = cellValue.replaceAll("\\$\\{" + property + "\\}", value.doubleValue() + "");
                } else if (type == ColumnDef.LONG) {
                    Long value = (Long) obj;
                    after = cellValue.replaceAll("\\$\\{" + property + "\\}", value.longValue() + "");
                } else if (type == ColumnDef.BOOLEAN) {
                    noNumericProperty++;
                    Boolean value = (Boolean) obj;
                    after = cellValue.replaceAll("\\$\\{" + property + "\\}", value.booleanValue() + "");
                } else if (type == ColumnDef.DATE) {
                    Calendar value = (Calendar) obj;
                    noNumericProperty++;
                    // toLocaleString uses the JVM's default locale, so the date text depends on
                    // where the code runs.
                    after = cellValue.replaceAll("\\$\\{" + property + "\\}", value.getTime().toLocaleString() + "");
                } else if (type == ColumnDef.INTEGER) {
                    Integer value = (Integer) obj;
                    after = cellValue.replaceAll("\\$\\{" + property + "\\}", value.intValue() + "");
                } else if (type == ColumnDef.SHORT) {
                    Short value = (Short) obj;
                    after = cellValue.replaceAll("\\$\\{" + property + "\\}", value.shortValue() + "");
                } else if (type == ColumnDef.STRING) {
                    noNumericProperty++;
                    String value = (String) obj;
                    // quoteReplacement keeps any $ or \ in the string value literal in the
                    // replacement.
                    after = cellValue.replaceAll("\\$\\{" + property + "\\}", Matcher.quoteReplacement(value + ""));
                } else if (type == ColumnDef.BIGDECIMAL) {
                    BigDecimal value = (BigDecimal) obj;
                    // The fraction is kept: 12.75 gives "12.75".
                    after = cellValue.replaceAll("\\$\\{" + property + "\\}", value.toPlainString());
                }
                cellValue = after;
            } // 以上以为设置属性值.
        }
        // 以上找到值,替代原有的值.现在按照需要处理类型.
        // A single numeric property makes the cell numeric, unless text around it keeps the cell
        // a string.
        if (cellType != HSSFCell.CELL_TYPE_FORMULA && propertySize == 1 && noNumericProperty == 0) {
            try {
                new Double(cellValue.trim());
                cellType = HSSFCell.CELL_TYPE_NUMERIC;
            } catch (NumberFormatException e) {
            }
        }
        switch (cellType) {
        case HSSFCell.CELL_TYPE_NUMERIC:
            // 要排除开头的所有空格.否则会出错.
            String afterTrim = cellValue.trim();
            Double numValue = new Double(afterTrim);
            cell.setCellValue(numValue.doubleValue());
            break;
        case HSSFCell.CELL_TYPE_FORMULA:
            System.err.println(" formula value is :" + cellValue);
            // The style object can be shared with other cells, since clones get the template's
            // style through copyCell, so changing its data format changes every cell that uses it.
            cell.getCellStyle().setDataFormat((short) 2);
            cell.setCellFormula(cellValue);
            break;
        case HSSFCell.CELL_TYPE_STRING:
        default:
            // UTF-16 encoding keeps characters outside a single-byte range in the stored string.
            cell.setEncoding(HSSFCell.ENCODING_UTF_16);
            cell.setCellValue(cellValue);
            break;
        }
        cell.setCellType(cellType);
    }
    /**
     * @param cell
     * @param cellNum
     */
    private void convertMetaFormula(HSSFCell cell, short cellNum) {
        // Parses "$<OP@row(col)>"; e.g. "$<SUM@4(C)>" gives SUM, row 4 and column C, and "#" as
        // the column means this cell's own column letter.
        String meta = cell.getStringCellValue();
        // 去掉$<>,得到其中的值,并parse:操作符@行号(列名称) 或者操作符@行号(#).
        int close = meta.indexOf(">");
        String value = meta.substring(2, close);
        int atIndx = value.indexOf("@");
        String operation = value.substring(0, atIndx);
        System.out.println(operation);
        int brindex = value.indexOf("(");
        String rowNumStr = value.substring(atIndx + 1, brindex);
        int row = Integer.parseInt(rowNumStr);
        String colname = value.substring(brindex + 1, value.length() - 1);
        System.out.println(colname);
        if (colname.equals("#")) {
            colname = convertAlphabetColName(cellNum);
        }
        // 找到该表达式影响到的行.
        BeanGroup group = (BeanGroup) groups.get(new Integer(row));
        int startRow = group.getAbsRowNum() + 1;
        int endRow = startRow + group.getSize() - 1;
        String formula = operation + "(" + colname + startRow + ":" + colname
                + endRow + ")";
        cell.setCellFormula(formula);
    }

    // 合并单元格不作恢复处理.
    private void postMergedRegion() {
    }
    /**
     * @param ss
     * @param row
     * @return
     */
    private static String convertShiftRowNumber(String ss, int row) {
        // Makes the 0-based row 1-based, drops everything from "://" on, strips $[ and ], replaces
        // each #(+n) or #(-n) with that row plus or minus n, and then replaces each remaining #
        // with the row. E.g. row 20 and "$[A#(-1)+B#]" give "A20+B21".
        row++;
        // 计算$[]中的#(+x, -x)表达式.
        int slash = ss.indexOf("://");
        if (slash >= 0) {
            ss = ss.substring(0, slash);
        }

        ss = ss.replaceAll("\\$\\[", "");
        ss = ss.replaceAll("\\]", "");

        int offset = ss.indexOf("#(");
        String lineshif = null;
        while (offset >= 0) {
            String before = ss.substring(0, offset);
            String after = ss.substring(offset + 2, ss.length());
            int index_rightb = after.indexOf(")");
            lineshif = after.substring(0, index_rightb);
            String cal = lineshif.substring(0, 1);
            String number = lineshif.substring(1, lineshif.length());
            int exactNumber = 0;
            if (cal.equals("+")) {
                exactNumber = row + Integer.parseInt(number);
            } else {
                exactNumber = row - Integer.parseInt(number);
            }
            if ((after.length() - 1) > index_rightb) {
                after = after.substring(index_rightb + 1, after.length());
            } else {
                after = "";
            }
            ss = before + exactNumber + after;
            offset = ss.indexOf("#(");
        }
        ss = ss.replaceAll("#", row + "");
        return ss;
    }
    /**
     * @param colNum
     * @return
     */
    private static String convertAlphabetColName(short colNum) {
        // Maps a 0-based column index to its letter name: 0 gives A, 25 gives Z, 26 gives AA, 27
        // gives AB and 255 gives IV; two letters cover the 256 columns of an HSSF sheet.
        if (colNum < 26) {
            char col = (char) (colNum + 65);
            return new Character(col).toString();
        } else {
            // 必须是两个字符的列名称.
            int first = colNum / 26;
            int second = colNum % 26;
            char firstChar = (char) (first - 1 + 65);
            char secondChar = (char) (second + 65);
            char[] charay = new char[] { firstChar, secondChar };
            return new String(charay);
        }
    }
    /**
     * @param args
     */
    public static void main(String[] args) {
        // Prints sample conversions to standard output: the row-shift rewrite of a formula string,
        // several regex replacements and substring parses of placeholder shapes, and the toString
        // forms of boxed numbers.
        int row = 20;
        String ss = "(B#+A#(-5)-C#(+2)+D#(-1))/22+C#*2050+F#+E#-D#(-1)";
        // With row 20 the working row is 21, so A#(-5) becomes A16, C#(+2) becomes C23 and a plain
        // F# becomes F21.
        ss = convertShiftRowNumber(ss, row);
        System.out.println(ss);
        ss = "B#+A#(-5)-C#(+2)";
        String rep = ss.replaceAll("\\#\\(\\-", "");
        System.out.println(rep);

        ss = "$[datebean.day]/200";
        rep = ss.replaceAll("\\$\\[datebean.day\\]", "500");
        System.out.println(rep);
        ss = "${datebean.day}/200 高新";
        rep = ss.replaceAll("\\$\\{datebean.day\\}", "500");
        System.out.println(rep);

        ss = "$<datebean.day>/200";
        rep = ss.replaceAll("\\$<datebean.day>", "500");
        System.out.println(rep);

        ss = "-5)";
        rep = ss.replaceAll("\\-[0-9]\\)", "[0-9]");
        System.out.println(rep);

        // Here the letter after @ is the column and the parentheses hold bean.property, which
        // prints "SUM@A(bean.num)", "SUM", "A" and "bean.num".
        ss = "$<SUM@A(bean.num)>";
        rep = ss.substring(2, ss.length() - 1);
        System.out.println(rep);
        int atIndx = rep.indexOf("@");
        String operation = rep.substring(0, atIndx);
        System.out.println(operation);
        String colname = rep.substring(atIndx + 1, atIndx + 2);
        System.out.println(colname);
        String bean_propertyName = rep.substring(atIndx + 3, rep.length() - 1);
        System.out.println(bean_propertyName);

        System.out.println(new Integer(0).toString());
        System.out.println(new Double(1.0).toString());
        System.out.println(new BigDecimal(2.0).toString());
        System.out.println(new Short((short) 3).toString());
        System.out.println(new Float(4.0F).toString());
        System.out.println(new Long(6L).toString());
        char c = 'A';
        System.out.println(c);
    }
}
