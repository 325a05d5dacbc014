/*
 * Tests each step of printing a page. PrintTransrecordFilter captures a servlet's output, saves it
 * as next.htm in the directory named by the context's ReSultDir parameter, and sends it on to the
 * client. HtmlToPDFPrinter turns saved pages into PDF, and ExcelToPDFPrinter renders an xls sheet
 * to PDF with an optional logo. PDFSigner signs and encrypts the result, and ReportDaoImpl runs a
 * report template against a database into xls and pdf files. Servlet objects are dynamic proxies
 * whose handlers answer only the calls the code needs. The tests write files into the working
 * directory and then read them back by name.
 */
package callazo.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import callazo.Examples;
import callazo.model.ReportModel;
import callazo.qreport.ReportDaoImpl;
import callazo.util.PDFSigner;
import callazo.web.filter.PrintTransrecordFilter;
import callazo.web.print.ExcelToPDFPrinter;
import callazo.web.print.HtmlToPDFPrinter;

public class WebPrintTest {

    /**
     * Builds a proxy for a single interface; every call on it, including calls of Object methods,
     * goes to the handler.
     */
    private static Object proxy(Class type, InvocationHandler handler) {
        return Proxy.newProxyInstance(WebPrintTest.class.getClassLoader(), new Class[] { type }, handler);
    }

    /** A response that, like a container, hands out either its writer or its stream. */
    private static HttpServletResponse response(final ByteArrayOutputStream client) {
        // A single-slot holder lets the lambda remember which accessor was called first. Calling
        // getWriter after getOutputStream, or the other way round, throws IllegalStateException,
        // while repeating the same call is allowed. A filter that touches both would fail the
        // test.
        final String[] used = { null };
        return (HttpServletResponse) proxy(HttpServletResponse.class, (p, m, args) -> {
            String name = m.getName();
            if (name.equals("getOutputStream") || name.equals("getWriter")) {
                if (used[0] != null && !used[0].equals(name)) {
                    throw new IllegalStateException(used[0] + " already called");
                }
                used[0] = name;
                // Each call returns a new stream that writes its bytes into the shared client
                // buffer, so the test sees exactly the bytes that were sent.
                ServletOutputStream out = new ServletOutputStream() {
                    public void write(int b) {
                        client.write(b);
                    }
                };
                return name.equals("getWriter") ? (Object) new PrintWriter(out) : out;
            }
            // Every other call returns null, so the filter may rely on nothing beyond the two
            // accessors and the encoding.
            return name.equals("getCharacterEncoding") ? "UTF-8" : null;
        });
    }

    @Test
    public void filterSavesThePageAndSendsItOnce() throws Exception {
        final File dir = new File("result").getAbsoluteFile();
        dir.mkdirs();
        // Only getInitParameter("ReSultDir"), with that exact spelling, yields the directory; any
        // other parameter is null.
        final ServletContext context = (ServletContext) proxy(ServletContext.class,
                (p, m, args) -> "getInitParameter".equals(m.getName()) && "ReSultDir".equals(args[0]) ? dir.getPath() : null);
        // The session returns the context for any call, and the request returns the session, so
        // the filter can reach the context through the request.
        final HttpSession session = (HttpSession) proxy(HttpSession.class, (p, m, args) -> context);
        HttpServletRequest request = (HttpServletRequest) proxy(HttpServletRequest.class, (p, m, args) -> session);
        final String page = "<html><body>交易记录 12_3042</body></html>";
        // Acts as the servlet and prints the page through getWriter, which is why the filter has
        // to supply a writer.
        FilterChain servlet = new FilterChain() {
            public void doFilter(ServletRequest req, ServletResponse res) throws IOException {
                res.getWriter().print(page);
            }
        };
        ByteArrayOutputStream client = new ByteArrayOutputStream();
        new PrintTransrecordFilter().doFilter(request, response(client), servlet);
        byte[] expected = page.getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(expected, Files.readAllBytes(new File(dir, "next.htm").toPath()));
        // The saved file and the client must each hold the UTF-8 bytes exactly once; sending the
        // page twice would double the client buffer.
        assertArrayEquals(expected, client.toByteArray());
    }

    @Test
    public void savedPageToPdf() throws Exception {
        new HtmlToPDFPrinter().HtmlToPdf(Examples.file("web/12_3042.htm").getPath(), "12_3042.pdf");
        assertTrue(Examples.pdfHolds("12_3042.pdf", "12_3042"));
        assertTrue(Examples.pdfHolds("12_3042.pdf", "1250.00"));
        assertTrue(Examples.pdfHolds("12_3042.pdf", "2006-10-30"));
        assertTrue(Examples.pdfHolds("12_3042.pdf", "收款人"));
    }

    /**
     * Writes a GBK page with three tables. The first has a bgcolor cell and a non-numeric colspan.
     * The table with id shoufu has a variable first cell and a row with a single cell. The last
     * table holds "print".
     */
    private static String page(String name, String shoufu) throws IOException {
        String html = "<html><body><center><form><table><tr><td bgcolor=\"red\">named</td><td colspan=\"x\">span</td><td>c</td></tr></table>"
                + "<table id=\"shoufu\"><tr><td>" + shoufu + "</td><td>s2</td></tr><tr><td>lone</td></tr></table>"
                + "<table><tr><td>print</td></tr></table></form></center></body></html>";
        Files.write(new File(name).toPath(), html.getBytes("GBK"));
        return name;
    }

    @Test
    public void savedPageRules() throws Exception {
        HtmlToPDFPrinter printer = new HtmlToPDFPrinter();
        printer.HtmlToPdf(page("p1.htm", "s1"), "p1.pdf");
        assertTrue(Examples.pdfHolds("p1.pdf", "named"));
        assertTrue(Examples.pdfHolds("p1.pdf", "span"));
        // A row shorter than the row above must still be rendered.
        assertTrue(Examples.pdfHolds("p1.pdf", "lone"));
        printer.HtmlToPdf(page("p2.htm", "s9"), "p2.pdf");
        assertTrue(Examples.pdfHolds("p2.pdf", "s9"));
        // The second conversion uses the same printer; the absence of s1 shows that nothing from
        // the first page carries over.
        assertFalse(Examples.pdfHolds("p2.pdf", "s1"));
        // The unclosed p tag is not well-formed XML, so the conversion must fail with
        // JDOMException.
        Files.write(new File("bad.htm").toPath(), "<html><body><p>open</body></html>".getBytes("GBK"));
        try {
            printer.HtmlToPdf("bad.htm", "bad.pdf");
            fail();
        } catch (org.jdom.JDOMException e) {
        }
    }

    @Test
    public void excelToPdfWithLogo() throws Exception {
        File xls = new File(System.getProperty("basedir"), "src/main/resources/callazo/excel/view/page.xls");
        // The third argument is the logo image path; the logo is detected later as an XObject in
        // the resources of page 1.
        new ExcelToPDFPrinter().excelToPdf(xls.getPath(), "page.pdf", Examples.file("web/logo.gif").getPath());
        assertTrue(Examples.pdfHolds("page.pdf", "120.5"));
        assertTrue(Examples.pdfHolds("page.pdf", "200.5"));
        assertTrue(Examples.pdfHolds("page.pdf", "190"));
        PdfReader reader = new PdfReader("page.pdf");
        PdfDictionary resources = (PdfDictionary) PdfReader.getPdfObject(reader.getPageN(1).get(PdfName.RESOURCES));
        assertNotNull(resources.get(PdfName.XOBJECT));
    }

    @Test
    public void excelToPdfKeepsTheGridAndFormulaResults() throws Exception {
        // The grid workbook is written to disk because excelToPdf takes a file path.
        FileOutputStream grid = new FileOutputStream("grid.xls");
        Examples.grid().write(grid);
        grid.close();
        new ExcelToPDFPrinter().excelToPdf("grid.xls", "grid.pdf", null);
        // Texts from later rows must start at the same x as "c0", within 0.01, which shows the
        // column layout is kept.
        float column2 = Examples.pdfX("grid.pdf", "c0");
        assertEquals(column2, Examples.pdfX("grid.pdf", "right"), 0.01);
        assertEquals(column2, Examples.pdfX("grid.pdf", "tail"), 0.01);
        assertTrue(Examples.pdfHolds("grid.pdf", "after"));
        assertTrue(Examples.pdfHolds("grid.pdf", "yes"));
        assertTrue(Examples.pdfHolds("grid.pdf", "true"));
        try {
            // A missing input must surface as FileNotFoundException, not as an empty PDF.
            new ExcelToPDFPrinter().excelToPdf("no_such.xls", "none.pdf", null);
            fail();
        } catch (FileNotFoundException e) {
        }
    }

    @Test
    public void signAndEncrypt() throws Exception {
        File xls = new File(System.getProperty("basedir"), "src/main/resources/callazo/excel/view/page.xls");
        new ExcelToPDFPrinter().excelToPdf(xls.getPath(), "unsigned.pdf", null);
        // Set before the signer is created and used.
        System.setProperty("callazo.keystore.password", "KEYSTORE_PASSWORD");
        PDFSigner signer = new PDFSigner();
        // sign returns an open stamper; encryption is applied to it before finish, and signed.pdf
        // is read back only after finish.
        PdfStamper stamp = signer.sign("unsigned.pdf", "signed.pdf");
        signer.encryptDucment(stamp, "", "", 512);
        signer.finish(stamp);
        PdfReader reader = new PdfReader("signed.pdf");
        assertTrue(reader.isEncrypted());
        // The signed file must carry exactly one signature and also be encrypted.
        assertEquals(1, reader.getAcroFields().getSignatureNames().size());
    }

    @Test
    public void runQianReportToExcelAndPdf() throws Exception {
        Connection con = Examples.database("qreport");
        File templates = Examples.file("web");
        File out = new File("qreport").getAbsoluteFile();
        // Arguments are the template directory, the output directory and the template file name;
        // the outputs are named after the template, as cj_scrb.xls and cj_scrb.pdf.
        ReportModel model = new ReportModel(templates.getPath(), out.getPath(), "cj_scrb.raq");
        // Parameter values are strings; the template's named references are filled from this map.
        Map params = new HashMap();
        params.put("departmentid", "3");
        params.put("workdayAgo", "20061016");
        params.put("workday", "20061025");
        model.setParaMap(params);
        assertTrue(new ReportDaoImpl().createReport(model, con));
        HSSFWorkbook book = new HSSFWorkbook(new POIFSFileSystem(Files.newInputStream(new File(out, "cj_scrb.xls").toPath())));
        // Row 0 holds the column labels and starts with 部门. A last row index of 2 means the header
        // plus two data rows.
        assertEquals("部门", book.getSheetAt(0).getRow(0).getCell((short) 0).getStringCellValue());
        assertEquals(2, book.getSheetAt(0).getLastRowNum());
        assertEquals(4.0, book.getSheetAt(0).getRow(2).getCell((short) 2).getNumericCellValue(), 0);
        assertTrue(Examples.pdfHolds(new File(out, "cj_scrb.pdf").getPath(), "3.5"));

        ReportModel missing = new ReportModel(templates.getPath(), out.getPath(), "no_such.raq");
        // A missing template makes createReport return false instead of throwing.
        assertFalse(new ReportDaoImpl().createReport(missing, con));
    }
}
