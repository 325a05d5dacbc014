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
