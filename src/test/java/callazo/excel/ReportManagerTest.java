package callazo.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.BeforeClass;
import org.junit.Test;

import callazo.Examples;
import callazo.data.Tuple;
import callazo.data.TupleImpl;
import callazo.excel.model.ParamDef;
import callazo.excel.model.ReportBeanDef;
import callazo.excel.model.ReportParameterSchemaFactory;
import callazo.excel.processor.DateTupleProcessor;
import callazo.excel.processor.ReportManagerTupleImpl;
import callazo.excel.processor.TupleDbDataProcessor;
import cn.sud.datasource.DatasourceDocument;
import cn.sud.datasource.DsType;

public class ReportManagerTest {
    private static String datasource;
    private static HSSFWorkbook book;
    private static HSSFSheet sheet;

    private static ReportManager manager(String datasource) throws Exception {
        ReportDefJDomHelper helper = new ReportDefJDomHelper(new FileInputStream(Examples.file("report/9607.xml")));
        helper.getParamDefObject(1).setValue("20060514");
        helper.getParamDefObject(2).setValue("20060501");
        helper.getParamDefObject(3).setValue("20060531");
        return new ReportManager(datasource, Examples.file("report/9607.xls").getPath(), helper);
    }

    @BeforeClass
    public static void runReport() throws Exception {
        Examples.database("report");
        datasource = Examples.datasource("report", "datasource.xml");
        book = manager(datasource).doIt(new File("9607.xls").getAbsolutePath());
        sheet = book.getSheetAt(0);
    }

    private static HSSFCell cell(int row, int col) {
        return cell(sheet, row, col);
    }

    private static HSSFCell cell(HSSFSheet sheet, int row, int col) {
        return sheet.getRow(row).getCell((short) col);
    }

    private static List column(int col, int from, int to) {
        return column(sheet, col, from, to);
    }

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
        assertEquals(numbers(new double[] { 1500, 2250, 0, 1750, 0 }), column(1, 2, 6));
    }

    @Test
    public void matchFilterAlsoDropsRowsThatNoFilterHolds() {
        assertEquals(numbers(new double[] { 20060512, 20060513, 20060514, 20060515, 20060516 }), column(0, 10, 14));
        assertEquals(14, sheet.getLastRowNum());
        assertEquals("A", cell(11, 1).getStringCellValue());
    }

    @Test
    public void printsHtmlAndPdf() throws Exception {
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

    @Test
    public void unknownProcessorClassFails() throws Exception {
        String xml = new String(Files.readAllBytes(new File(datasource).toPath()), StandardCharsets.UTF_8);
        File f = new File("unknown-processor.xml");
        Files.write(f.toPath(), xml.replace("callazo.excel.processor.DateTupleProcessor", "callazo.excel.processor.NoSuchProcessor").getBytes(StandardCharsets.UTF_8));
        try {
            manager(f.getPath()).doIt(new File("unknown.xls").getAbsolutePath());
            fail();
        } catch (ClassNotFoundException e) {
            assertEquals("callazo.excel.processor.NoSuchProcessor", e.getMessage());
        }
    }

    private static DsType ds(String name) throws Exception {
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
        ParamDef p = new ParamDef();
        p.setValue(value);
        List params = new ArrayList();
        params.add(p);
        def.setParams(params);
        return def;
    }

    @Test
    public void emptyResultsGiveOneRow() throws Exception {
        DateTupleProcessor dates = new DateTupleProcessor();
        dates.setDataSource(ds("h2date"));
        dates.setDef(bean("d", "select work_day from workdays where work_day = ?", "20060601"));
        List rows = dates.getBeanData();
        assertEquals(1, rows.size());
        Tuple t = (Tuple) rows.get(0);
        assertEquals("2006|06|01|20060601", t.get(0) + "|" + t.get(1) + "|" + t.get(2) + "|" + t.get(3));

        TupleDbDataProcessor db = new TupleDbDataProcessor();
        db.setDataSource(ds("h2"));
        db.setDef(bean("p", "select work_day, output, note from production where work_day = ?", "1"));
        rows = db.getBeanData();
        assertEquals(1, rows.size());
        t = (Tuple) rows.get(0);
        assertTrue(t.isDefault());
        assertEquals(new BigDecimal(0), t.get("p.work_day"));
        assertEquals("", t.get("p.note"));
    }

    @Test
    public void dateColumnFillsItsCell() throws Exception {
        TupleDbDataProcessor db = new TupleDbDataProcessor();
        db.setDataSource(ds("h2"));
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
        assertEquals(day.getTime().toLocaleString(), cell(filled.getSheetAt(0), 0, 0).getStringCellValue());
    }

    @Test
    public void tupleInputReportFillsTemplate() throws Exception {
        File def = Examples.file("report/reportDef.xml");
        assertSame(ReportRegistry.instance().getReportDef(def), ReportRegistry.instance().getReportDef(def));
        assertNull(ReportRegistry.instance().getBeanType(def, "nosuchbean"));
        Tuple input = new TupleImpl(ReportParameterSchemaFactory.getReportParameterSchema(ReportRegistry.instance().getBeanType(def, "prod")));
        input.set("start", new BigDecimal("20060513"));
        input.set("end", new BigDecimal("20060531"));
        File out = new File("tuple_result.xls").getAbsoluteFile();
        new ReportManagerTupleImpl(datasource, Examples.file("report/tuple.xls").getPath(), out.getPath()).doIt(def, new Tuple[] { input });
        HSSFSheet result = new HSSFWorkbook(new POIFSFileSystem(new FileInputStream(out))).getSheetAt(0);
        assertEquals(numbers(new double[] { 20060513, 20060515 }), column(result, 0, 1, 2));
        assertEquals(numbers(new double[] { 2.25, 1.75 }), column(result, 1, 1, 2));
        assertEquals("检修后", cell(result, 2, 2).getStringCellValue());
    }
}
