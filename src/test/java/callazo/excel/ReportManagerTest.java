/*
 * Runs the Excel report engine on the example 9607 definition and template against the in-memory
 * H2 database, then checks the resulting workbook, the HTML and PDF printers, the data processors
 * and the tuple-input report path. runReport loads the database, writes a datasource.xml that
 * points at it, and runs the report once into the static book and sheet that several tests read.
 * Other tests build small templates, definitions or datasource files in the working directory and
 * call ExcelTransformer, the processors or ReportManagerTupleImpl directly.
 */
package callazo.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.BeforeClass;
import org.junit.Test;

import callazo.Examples;
import callazo.data.ColumnDef;
import callazo.data.Schema;
import callazo.data.Tuple;
import callazo.data.TupleImpl;
import callazo.excel.model.ParamDef;
import callazo.excel.view.HtmlPrinter;
import callazo.excel.view.PDFPrinter;
import callazo.excel.model.ReportBeanDef;
import callazo.excel.model.ReportParameterSchemaFactory;
import callazo.excel.processor.DateTupleProcessor;
import callazo.excel.processor.ProcessorException;
import callazo.excel.processor.ReportManagerTupleImpl;
import callazo.excel.processor.TupleDbDataProcessor;
import cn.sud.datasource.DatasourceDocument;
import cn.sud.datasource.DsType;

public class ReportManagerTest {
    /**
     * These are set once by runReport before any test runs; the tests only read the workbook and
     * the datasource path.
     */
    private static String datasource;
    private static HSSFWorkbook book;
    private static HSSFSheet sheet;

    private static ReportManager manager(String datasource) throws Exception {
        return manager(datasource, Examples.file("report/9607.xml"), Examples.file("report/9607.xls").getPath());
    }

    private static ReportManager manager(String datasource, File definition, String template) throws Exception {
        // Parameters 1 to 3 of the definition get their yyyyMMdd texts before the ReportManager is
        // built on the helper.
        ReportDefJDomHelper helper = new ReportDefJDomHelper(new FileInputStream(definition));
        helper.getParamDefObject(1).setValue("20060514");
        helper.getParamDefObject(2).setValue("20060501");
        helper.getParamDefObject(3).setValue("20060531");
        return new ReportManager(datasource, template, helper);
    }

    @BeforeClass
    public static void runReport() throws Exception {
        // The returned connection is not kept. The database survives because of DB_CLOSE_DELAY=-1,
        // and the rewritten datasource.xml names the same in-memory database report, so the
        // report's own connections see the loaded tables.
        Examples.database("report");
        datasource = Examples.datasource("report", "datasource.xml");
        // doIt writes the result to the given absolute path and also returns the workbook.
        book = manager(datasource).doIt(new File("9607.xls").getAbsolutePath());
        sheet = book.getSheetAt(0);
    }

    private static HSSFCell cell(int row, int col) {
        return cell(sheet, row, col);
    }

    /**
     * POI cell indexes here are short, hence the cast; the row must exist, or getRow returns null
     * and the getCell call fails.
     */
    private static HSSFCell cell(HSSFSheet sheet, int row, int col) {
        return sheet.getRow(row).getCell((short) col);
    }

    private static List column(int col, int from, int to) {
        return column(sheet, col, from, to);
    }

    /**
     * Reads rows from through to inclusive. Numeric cells become Double and all others their
     * string value, so one list can mix both, and numbers builds the Double lists they are
     * compared with.
     */
    private static List column(HSSFSheet sheet, int col, int from, int to) {
        List values = new ArrayList();
        for (int row = from; row <= to; row++) {
            HSSFCell c = cell(sheet, row, col);
            values.add(c.getCellType() == HSSFCell.CELL_TYPE_NUMERIC ? (Object) new Double(c.getNumericCellValue()) : c.getStringCellValue());
        }
        return values;
    }

    private static List numbers(double[] values) {
        List list = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            list.add(new Double(values[i]));
        }
        return list;
    }

    @Test
    public void templateRowsGrowOnePerTupleAndFormulasLand() {
        // The title cell carries the report date, and rows 2 to 6 hold one row per tuple. The sum
        // row's SUM(B3:B7) spans exactly those five filled rows, D3 holds a value written into the
        // formula text, and row 8 refers back to the sum in B8.
        assertEquals("2006年05月14日 焦炭生产日报", cell(0, 0).getStringCellValue());
        assertEquals(numbers(new double[] { 20060512, 20060513, 20060514, 20060515, 20060516 }), column(0, 2, 6));
        assertEquals("正常", cell(2, 2).getStringCellValue());
        assertEquals("1500.0*1000", cell(2, 3).getCellFormula());
        assertEquals("SUM(B3:B7)", cell(7, 1).getCellFormula());
        assertEquals("SUM(D3:D7)", cell(7, 3).getCellFormula());
        assertEquals("B8/1000", cell(8, 1).getCellFormula());
    }

    @Test
    public void insertFilterAddsDefaultRowsForMissingKeys() {
        // Keys missing from the data bean get default rows with value 0: the third and fifth of
        // the five days.
        assertEquals(numbers(new double[] { 1500, 2250, 0, 1750, 0 }), column(1, 2, 6));
    }

    @Test
    public void matchFilterAlsoDropsRowsThatNoFilterHolds() {
        // The second block holds the same five keys in rows 10 to 14. The last row index is 14, so
        // no rows outside the filters remain below it.
        assertEquals(numbers(new double[] { 20060512, 20060513, 20060514, 20060515, 20060516 }), column(0, 10, 14));
        assertEquals(14, sheet.getLastRowNum());
        assertEquals("A", cell(11, 1).getStringCellValue());
    }

    @Test
    public void printsHtmlAndPdf() throws Exception {
        // A fresh manager prints the shared workbook. 5500.0 is the column B sum, 1500 + 2250 + 0
        // + 1750 + 0. The PDF text 5500000 matches the D column, where each row is its B value
        // times 1000, as in the D3 formula 1500.0*1000. /STSong-Light shows the CJK font was
        // embedded.
        ReportManager m = manager(datasource);
        m.print(book, "9607.htm");
        String html = new String(Files.readAllBytes(new File("9607.htm").toPath()), StandardCharsets.UTF_8);
        assertTrue(html.indexOf("焦炭生产日报") > 0);
        assertTrue(html.indexOf(">2250.0<") > 0);
        assertTrue(html.indexOf(">5500.0<") > 0);
        m.printPDF(book, "9607.pdf", Examples.file("web/logo.png").getPath());
        String pdf = new String(Files.readAllBytes(new File("9607.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.indexOf("/STSong-Light") > 0);
        assertTrue(Examples.pdfHolds("9607.pdf", "5500000"));
    }

    /** text with from replaced by to, written to name. */
    private static File rewrite(File text, String from, String to, String name) throws Exception {
        String xml = new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8);
        File f = new File(name);
        Files.write(f.toPath(), xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void unknownProcessorOrConverterClassFails() throws Exception {
        // An unknown processor class reaches the caller as a bare ClassNotFoundException carrying
        // the class name, while an unknown converter class arrives wrapped in ProcessorException.
        File f = rewrite(new File(datasource), "callazo.excel.processor.DateTupleProcessor", "callazo.excel.processor.NoSuchProcessor", "unknown-processor.xml");
        try {
            manager(f.getPath()).doIt(new File("unknown.xls").getAbsolutePath());
            fail();
        } catch (ClassNotFoundException e) {
            assertEquals("callazo.excel.processor.NoSuchProcessor", e.getMessage());
        }
        f = rewrite(new File(datasource), "callazo.excel.processor.ConverUnitDemoImpl", "callazo.excel.processor.NoSuchUnit", "unknown-unit.xml");
        try {
            manager(f.getPath()).doIt(new File("unknown.xls").getAbsolutePath());
            fail();
        } catch (ProcessorException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }

    /**
     * Builds one insert filter with an outer join keyed on work_day, fed by the bean data and
     * applied to the target beans.
     */
    private static String filter(int id, String data, String target) {
        return "<filter id=\"" + id + "\" filter_method=\"insert\" sql_operation=\"outer_join\" type=\"long\"><databean refname=\"" + data
                + "\" key_column=\"work_day\"/><targetbeans key_column=\"work_day\">" + target + "</targetbeans></filter>";
    }

    @Test
    public void aFilterFedByItsOwnBeanLeavesTheOtherFiltersOfThatBean() throws Exception {
        // Filter 3 feeds filter_bean_days from itself, and filter 4 feeds it from
        // filter_bean_more, which reads quality over the parameter range. The expected sixth value
        // is a day that only filter 4 can add, so it must appear whichever filter runs first.
        File def = rewrite(Examples.file("report/9607.xml"), "</report>", "<bean name=\"filter_bean_more\" datasource=\"h2\">"
                + "<query>select work_day from quality where work_day between ? and ?</query><input><param refid=\"2\"/><param refid=\"3\"/></input></bean>"
                + filter(3, "filter_bean_days", "filter_bean_days") + filter(4, "filter_bean_more", "filter_bean_days") + "</report>", "9607-self.xml");
        // The template has a single cell, the placeholder for filter_bean_days.work_day, so the
        // result column lists that bean's rows after filtering.
        HSSFWorkbook template = new HSSFWorkbook();
        template.createSheet("s").createRow(0).createCell((short) 0).setCellValue("${filter_bean_days.work_day}");
        FileOutputStream fos = new FileOutputStream("days.xls");
        template.write(fos);
        fos.close();
        // the filters of a bean are kept in no fixed order
        for (int i = 0; i < 8; i++) {
            HSSFSheet days = manager(datasource, def, "days.xls").doIt(new File("days_result.xls").getAbsolutePath()).getSheetAt(0);
            assertEquals(numbers(new double[] { 20060512, 20060513, 20060514, 20060515, 20060516, 20060520 }), column(days, 0, 0, 5));
        }
    }

    @Test
    public void groupTestPairsATemplateWithItsDefinitionInADottedFolder() throws Exception {
        // The folder name contains a dot, and the template and definition are copied into it under
        // the same base name.
        File dir = new File("templates.v1").getAbsoluteFile();
        dir.mkdirs();
        Files.copy(Examples.file("report/9607.xls").toPath(), new File(dir, "9607.xls").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Examples.file("report/9607.xml").toPath(), new File(dir, "9607.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The backslash paths are fixed names for groupTest. On a system whose separator is not a
        // backslash, java.io.File treats each one as a single file name in the working directory.
        Examples.datasource("report", "d:\\download\\ReportTemplate\\datasource.xml");
        File out = new File("e:\\auto_result" + dir.getPath());
        out.mkdirs();
        ReportManager.groupTest(dir);
        assertTrue(new File(out, "9607.xls").exists());
    }

    @Test
    public void printersKeepTheGridAndFormulaResults() throws Exception {
        // The default locale is switched to GERMANY only while the HTML is built and restored in
        // finally. The fraction must still print as 0.25 with a dot, so the number text does not
        // follow the default locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        String html;
        try {
            html = new HtmlPrinter().toHtml(Examples.grid()).toString();
        } finally {
            Locale.setDefault(locale);
        }
        // The formula results must appear as text (yes), boolean (true) and fraction, and cells
        // that have only an alignment style get no border-left.
        assertTrue(html, html.indexOf(">0.25<") > 0);
        assertTrue(html.indexOf(">yes<") > 0);
        assertTrue(html.indexOf(">true<") > 0);
        assertTrue(html.indexOf("border-left") < 0);
        // Row 1 must render two empty cells before right, so missing cells keep their columns, and
        // the merged A:B region in row 5 must become colspan="2" before tail.
        assertTrue(Pattern.compile("<TR[^>]*>\\s*<TD[^>]*></TD><TD[^>]*></TD><TD[^>]*>right</TD>").matcher(html).find());
        assertTrue(Pattern.compile("colspan=\"2\"[^>]*></TD><TD[^>]*>tail</TD>").matcher(html).find());

        FileOutputStream pdf = new FileOutputStream("grid-view.pdf");
        new PDFPrinter().print(Examples.grid(), pdf);
        pdf.close();
        // right and tail must start at the same x as c0, so the third column lines up even after
        // missing or merged cells. after, which follows a missing row and an empty row, and the
        // formula text yes must also be printed.
        float column2 = Examples.pdfX("grid-view.pdf", "c0");
        assertEquals(column2, Examples.pdfX("grid-view.pdf", "right"), 0.01);
        assertEquals(column2, Examples.pdfX("grid-view.pdf", "tail"), 0.01);
        assertTrue(Examples.pdfHolds("grid-view.pdf", "after"));
        assertTrue(Examples.pdfHolds("grid-view.pdf", "yes"));
    }

    private static List tuples(String bean, String[] values) {
        // The column name carries the bean prefix, bean.v, matching the template placeholder
        // ${bean.v}.
        Schema s = new Schema(bean);
        s.addColumnDef(new ColumnDef(bean + ".v", ColumnDef.BIGDECIMAL, false));
        List list = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            Tuple t = new TupleImpl(s);
            t.set(0, new BigDecimal(values[i]));
            list.add(t);
        }
        return list;
    }

    @Test
    public void templateRulesForEmptyBeansTextAndFractions() throws Exception {
        HSSFWorkbook template = new HSSFWorkbook();
        HSSFSheet s = template.createSheet("s");
        s.createRow(0).createCell((short) 0).setCellValue("${e.v}");
        s.createRow(1).createCell((short) 0).setCellValue("${m.v}");
        s.createRow(2).createCell((short) 0).setCellValue("合计 ${t.v} 吨");
        FileOutputStream fos = new FileOutputStream("rules.xls");
        template.write(fos);
        fos.close();
        java.util.Map map = new java.util.HashMap();
        // e is an empty list, m has two tuples and t has one.
        map.put("e", tuples("e", new String[0]));
        map.put("m", tuples("m", new String[] { "12.75", "1" }));
        map.put("t", tuples("t", new String[] { "3" }));
        HSSFSheet filled = new callazo.excel.engine.ExcelTransformer().transformXLS("rules.xls", map, "rules_result.xls").getSheetAt(0);
        // The empty bean leaves its placeholder text as it is, and m's two values take rows 1 and
        // 2.
        assertEquals("${e.v}", cell(filled, 0, 0).getStringCellValue());
        assertEquals(numbers(new double[] { 12.75, 1 }), column(filled, 0, 1, 2));
        // m's second tuple inserted a row, so the text cell from template row 2 is now in row 3.
        // The text around the placeholder is kept, and BigDecimal 3 is written as 3.
        assertEquals("合计 3 吨", cell(filled, 3, 0).getStringCellValue());
    }

    private static DsType ds(String name) throws Exception {
        // Looks up a named DsType in the test datasource file and returns null when no entry has
        // that name.
        DsType[] all = DatasourceDocument.Factory.parse(new File(datasource)).getDatasource().getDsArray();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().equals(name)) {
                return all[i];
            }
        }
        return null;
    }

    private static ReportBeanDef bean(String name, String query, String value) {
        ReportBeanDef def = new ReportBeanDef();
        def.setName(name);
        def.setQuery(query);
        // The single parameter keeps the default id 0 and only gets a value.
        ParamDef p = new ParamDef();
        p.setValue(value);
        List params = new ArrayList();
        params.add(p);
        def.setParams(params);
        return def;
    }

    @Test
    public void emptyResultsGiveOneRow() throws Exception {
        // No workday matches, yet one row comes back. Its four values are the year, month and day
        // parts and the whole parameter text, and the connection is closed once getBeanData
        // returns.
        DateTupleProcessor dates = new DateTupleProcessor();
        dates.setDataSource(ds("h2date"));
        dates.setDef(bean("d", "select work_day from workdays where work_day = ?", "20060601"));
        List rows = dates.getBeanData();
        assertTrue(dates.getConnection().isClosed());
        assertEquals(1, rows.size());
        Tuple t = (Tuple) rows.get(0);
        assertEquals("2006|06|01|20060601", t.get(0) + "|" + t.get(1) + "|" + t.get(2) + "|" + t.get(3));

        // An empty result gives one default tuple. The numeric column is BigDecimal 0 and the text
        // column an empty string, under names prefixed with the bean name p.
        TupleDbDataProcessor db = new TupleDbDataProcessor();
        db.setDataSource(ds("h2"));
        db.setDef(bean("p", "select work_day, output, note from production where work_day = ?", "1"));
        rows = db.getBeanData();
        assertEquals(1, rows.size());
        t = (Tuple) rows.get(0);
        assertTrue(t.isDefault());
        assertEquals(new BigDecimal(0), t.get("p.work_day"));
        assertEquals("", t.get("p.note"));

        db = new TupleDbDataProcessor();
        db.setDataSource(ds("h2"));
        // The column names come from the aliases, prefixed with the bean name a. output comes back
        // as Double and work_day as BigDecimal.
        db.setDef(bean("a", "select p.output as amount, q.work_day as graded from production p join quality q on p.work_day = q.work_day where p.work_day = ?", "20060513"));
        t = (Tuple) db.getBeanData().get(0);
        assertEquals(new Double(2.25), t.get("a.amount"));
        assertEquals(new BigDecimal(20060513), t.get("a.graded"));
    }

    @Test
    public void dateColumnFillsItsCell() throws Exception {
        TupleDbDataProcessor db = new TupleDbDataProcessor();
        db.setDataSource(ds("h2"));
        // A date column comes back as a Calendar.
        db.setDef(bean("b", "select cast(? as date) as d", "2006-05-14"));
        List rows = db.getBeanData();
        java.util.Calendar day = (java.util.Calendar) ((Tuple) rows.get(0)).get("b.d");
        assertEquals("20060514", new java.text.SimpleDateFormat("yyyyMMdd").format(day.getTime()));

        HSSFWorkbook template = new HSSFWorkbook();
        template.createSheet("s").createRow(0).createCell((short) 0).setCellValue("${b.d}");
        java.io.FileOutputStream fos = new java.io.FileOutputStream("date.xls");
        template.write(fos);
        fos.close();
        java.util.Map map = new java.util.HashMap();
        map.put("b", rows);
        HSSFWorkbook filled = new callazo.excel.engine.ExcelTransformer().transformXLS("date.xls", map, "date_result.xls");
        // The cell gets Date.toLocaleString text, which depends on the default locale, so the
        // expected value is computed the same way.
        assertEquals(day.getTime().toLocaleString(), cell(filled.getSheetAt(0), 0, 0).getStringCellValue());
    }

    @Test
    public void tupleInputReportFillsTemplate() throws Exception {
        File def = Examples.file("report/reportDef.xml");
        // The registry returns the same parsed definition object on repeated calls and null for a
        // bean name it lacks.
        assertSame(ReportRegistry.instance().getReportDef(def), ReportRegistry.instance().getReportDef(def));
        assertNull(ReportRegistry.instance().getBeanType(def, "nosuchbean"));
        // The input tuple's schema comes from the parameters of bean prod, so its columns are
        // named start and end.
        Tuple input = new TupleImpl(ReportParameterSchemaFactory.getReportParameterSchema(ReportRegistry.instance().getBeanType(def, "prod")));
        input.set("start", new BigDecimal("20060513"));
        input.set("end", new BigDecimal("20060531"));
        File out = new File("tuple_result.xls").getAbsoluteFile();
        new ReportManagerTupleImpl(datasource, Examples.file("report/tuple.xls").getPath(), out.getPath()).doIt(def, new Tuple[] { input });
        HSSFSheet result = new HSSFWorkbook(new POIFSFileSystem(new FileInputStream(out))).getSheetAt(0);
        assertEquals(numbers(new double[] { 20060513, 20060515 }), column(result, 0, 1, 2));
        assertEquals(numbers(new double[] { 2.25, 1.75 }), column(result, 1, 1, 2));
        assertEquals("检修后", cell(result, 2, 2).getStringCellValue());
        // A template path that does not exist must fail with ProcessorException.
        try {
            new ReportManagerTupleImpl(datasource, "no_such.xls", out.getPath()).doIt(def, new Tuple[] { input });
            fail();
        } catch (ProcessorException e) {
        }
        // A datasource file without an entry named h2tuple must also fail with ProcessorException.
        File unnamed = rewrite(new File(datasource), "\"h2tuple\"", "\"other\"", "no-h2tuple.xml");
        try {
            new ReportManagerTupleImpl(unnamed.getPath(), Examples.file("report/tuple.xls").getPath(), out.getPath()).doIt(def, new Tuple[] { input });
            fail();
        } catch (ProcessorException e) {
        }
    }
}
