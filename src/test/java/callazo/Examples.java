package callazo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * The shipped example files and the example database, in memory, for the tests.
 */
public class Examples {

    public static File file(String path) {
        return new File(System.getProperty("basedir", "."), "examples/" + path);
    }

    public static String url(String db) {
        return "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1";
    }

    /** A new in-memory database holding examples/example.sql. */
    public static Connection database(String db) throws SQLException {
        Connection con = DriverManager.getConnection(url(db), "sa", "");
        con.createStatement().execute("RUNSCRIPT FROM '" + file("example.sql").getAbsolutePath() + "'");
        return con;
    }

    /** examples/report/datasource.xml pointed at the in-memory database db, written to name. */
    public static String datasource(String db, String name) throws Exception {
        String xml = new String(Files.readAllBytes(file("report/datasource.xml").toPath()), StandardCharsets.UTF_8);
        File f = new File(name).getAbsoluteFile();
        Files.write(f.toPath(), xml.replace("jdbc:h2:./data/callazo", url(db)).getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    /** Page 1 of the PDF holds text written in the CJK font (as UTF-16 code units). */
    public static boolean pdfHolds(String pdf, String text) throws java.io.IOException {
        String content = new String(new com.lowagie.text.pdf.PdfReader(pdf).getPageContent(1), StandardCharsets.ISO_8859_1);
        return content.indexOf(new String(text.getBytes(StandardCharsets.UTF_16BE), StandardCharsets.ISO_8859_1)) >= 0;
    }

    /** Where page 1 of the PDF starts the text: the x of the Td just before it. */
    public static float pdfX(String pdf, String text) throws java.io.IOException {
        String content = new String(new com.lowagie.text.pdf.PdfReader(pdf).getPageContent(1), StandardCharsets.ISO_8859_1);
        int at = content.indexOf(new String(text.getBytes(StandardCharsets.UTF_16BE), StandardCharsets.ISO_8859_1));
        return Float.parseFloat(content.substring(content.lastIndexOf("\n", content.lastIndexOf(" Td", at)) + 1).split(" ")[0]);
    }

    /**
     * A sheet of left-aligned cells: row 1 has only its third cell, row 2 is missing, row 3 has no
     * cells, row 5 has a merged region A:B without its first cell, and row 0 ends with formulas
     * whose results are text, a boolean and a fraction.
     */
    public static HSSFWorkbook grid() {
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("grid");
        HSSFCellStyle left = book.createCellStyle();
        left.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        String[][] rows = { { "a0", "b0", "c0" }, { null, null, "right" }, null, {}, { "after" }, { null, null, "tail" } };
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == null) {
                continue;
            }
            HSSFRow row = sheet.createRow(i);
            for (short j = 0; j < rows[i].length; j++) {
                if (rows[i][j] != null) {
                    HSSFCell cell = row.createCell(j);
                    cell.setCellValue(rows[i][j]);
                    cell.setCellStyle(left);
                }
            }
        }
        sheet.getRow(0).createCell((short) 3).setCellFormula("IF(1>0,\"yes\",\"no\")");
        sheet.getRow(0).createCell((short) 4).setCellFormula("1>0");
        sheet.getRow(0).createCell((short) 5).setCellFormula("1/4");
        sheet.addMergedRegion(new Region(5, (short) 0, 5, (short) 1));
        return book;
    }

    /** The first column of each row of a query, as text. */
    public static List column(Connection con, String sql) throws SQLException {
        List values = new ArrayList();
        ResultSet rs = con.createStatement().executeQuery(sql);
        while (rs.next()) {
            values.add(rs.getString(1));
        }
        return values;
    }
}
