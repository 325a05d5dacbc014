/*
 * Converts an HTML page into a PDF made of up to two iText tables. The page is read as GBK text,
 * cut to its html element, escaped for XML and parsed with JDOM, and instance then collects the
 * tables under html/body/center/form except the last one. createPDF sets the first table's width
 * from the widest row of tables without an id, and parseTableContent turns the cells of non-empty
 * rows into iText cells, recursing into nested tables. Cells from tables without an id go to
 * cellList, and those from tables with id "shoufu" go to lastCellList for a second table. The
 * steps pass their results through instance fields, and builder is static, so all instances share
 * it.
 */
package callazo.web.print;

import com.lowagie.text.Cell;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class HtmlToPDFPrinter {
    /**
     * Static and shared by all instances; HtmlToPdf and main create it before any parse.
     */
    private static SAXBuilder builder;
    private static BaseFont bfChinese;
    private Font fontChinese;
    private Font underline;
    /**
     * Width of the first table: the largest number of children in a row of a table without an id,
     * nested tables included.
     */
    private int maxColumnNum;//最大列数
    /**
     * Width of the second table, taken from the cell count of the last "shoufu" row that added a
     * cell. 0 means no second table is written.
     */
    private int maxColumnNum2;
    /**
     * Set by the getDocumentBy methods and read by instance.
     */
    private Document doc;
    /**
     * Tables found directly under the form, with the last one removed.
     */
    private List firstTbList;
    /**
     * Cells of the first table in document order. parseTableContent appends to this field and
     * returns it.
     */
    private List cellList;
    private List lastCellList = new ArrayList();
    private List paragraphList = new ArrayList();
    
    
    /**
     * Expects html/body/center/form/table. If any element is missing, the exception is printed and
     * rethrown.
     */
    private void instance() throws Exception {
        try {
            this.maxColumnNum = 0;
            // Each call creates the CJK font again and replaces the static bfChinese along with
            // the two fonts derived from it.
            bfChinese = BaseFont.createFont("STSong-Light","UniGB-UCS2-H", false);
            fontChinese = new Font(bfChinese, 12, Font.NORMAL);
            underline = new Font(bfChinese, 12, Font.UNDERLINE)	;
            
            Element element = doc.getRootElement();
            Element body = element.getChild("body");
            Element center = body.getChild("center");
            Element form = center.getChild("form");
            firstTbList = form.getChildren("table");
            // The form's last table is left out of both PDF tables.
            firstTbList.remove(firstTbList.size() - 1); 
           
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }
    
    private Document getDocumentByPath(String filePath) throws Exception {
        try {
            // A parse error is printed and rethrown.
            doc = builder.build(filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return doc;
    }
    
    private Document getDocumentByInputStream(InputStream in) throws Exception {
        try {
            // Sets doc as well as returning it, and instance reads the field rather than the
            // return value.
            doc = builder.build(in);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        
        return doc;
    }
    
    private Document getDocumentByReader(Reader in) throws Exception {
        try {
            // HtmlToPdf parses the cleaned string through this method and ignores the return
            // value.
            doc = builder.build(in);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        
        return doc;
    }
    
    /**
     * Reads the page as GBK and joins lines without newlines. Throws if reading fails or no <html>
     * tag is found.
     */
    private String getFileString(String htmlPath) throws Exception {
        String finalStr = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(htmlPath);
            InputStreamReader reader = new InputStreamReader(input, "GBK");
            BufferedReader bufferReader = new BufferedReader(reader);
            StringBuffer sb = new StringBuffer();
            // The declaration is added, but the substring below starts at <html>, so it does not
            // reach the parser.
            String xmlHeader = "<?xml version='1.0' encoding='GBK'?>";
            sb.append(xmlHeader);
            String data = null;
            while((data = bufferReader.readLine()) != null){
                sb.append(data);
            }
            String tempStr = sb.toString();
            // Keeps everything from the first <html> to the end of the first </html>, 7 being that
            // tag's length. Only the exact lowercase tags without attributes match, and a missing
            // </html> also makes substring throw.
            tempStr = tempStr.substring(tempStr.indexOf("<html>"),tempStr.indexOf("</html>")+7);
            finalStr = tempStr;
            finalStr = finalStr.replaceAll("&nbsp;", " ");
            // After &nbsp; becomes a space, an & that starts no XML entity is escaped, so the
            // parser meets no unknown entity: "a & b" becomes "a &amp; b" and "a&amp;b" stays.
            finalStr = finalStr.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
            bufferReader.close();
            reader.close();
            input.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (input != null) input.close();
        }
        
        return finalStr;
    }
    
    private void createPDF(String pdfName) throws Exception {

        FileOutputStream fos = null;
        try {
            // The document uses a landscape A4 page.
            com.lowagie.text.Document document = new com.lowagie.text.Document(PageSize.A4.rotate());
            fos = new FileOutputStream(pdfName);
            PdfWriter.getInstance(document, fos);
            document.addTitle("It's a Test for html to pdf");
            document.open();

            // Reset before counting because getMaxColumnNum only ever raises it.
            this.maxColumnNum = 0;
            this.getMaxColumnNum(firstTbList);
            System.err.println("max column Number:: " +this.maxColumnNum);
            
            Table table = new Table(maxColumnNum);
            table.setBorderWidth(1);
            table.setPadding(4);
            // cellList must hold a fresh list before parsing, since parseTableContent appends
            // cells to the field.
            cellList = new ArrayList();
            cellList = this.parseTableContent(firstTbList);
            for (int ce = 0; ce < cellList.size(); ce++) {
                Cell cell = (Cell)cellList.get(ce);
                table.addCell(cell);
            }
            document.add(table);

            System.err.println("maxcolumn 2:: " +this.maxColumnNum2);
            
            // The second table is written only when a "shoufu" row added cells.
            if(this.maxColumnNum2>0){
                Table table1 = new Table(this.maxColumnNum2);
                table1.setPadding(4);
                
                for (int l = 0; l < lastCellList.size(); l++) {
                    Cell cell = (Cell)lastCellList.get(l);
                    // A lone cell was given the first table's width; here it spans at most this one.
                    if(cell.colspan() > this.maxColumnNum2){
                        cell.setColspan(this.maxColumnNum2);
                    }
                    table1.addCell(cell);
                }
                document.add(table1);
            }
            
            document.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // The file is released even when the document could not be finished.
            if (fos != null) fos.close();
        }        
    }
    
    /**
     * Every child of a row counts as one column whatever its colspan, so a row of 3 td, one with
     * colspan 2, counts 3. Tables that have an id are not counted, and neither are the tables
     * nested inside them.
     */
    private void getMaxColumnNum(List tableList){
        for (int t = 0;t < tableList.size(); t++) {
            Element table = (Element)tableList.get(t);
            String tableName = table.getAttributeValue("id");
            if(tableName == null){
                List trList = table.getChildren();
                if(trList!=null){
                    for (int i = 0; i < trList.size(); i++) {
                        Element trE = (Element) trList.get(i);
                        List tdList = trE.getChildren();
                        if(tdList != null) {
                            int tempColumnSize = tdList.size();
                            if(tempColumnSize > this.maxColumnNum) {
                                this.maxColumnNum = tempColumnSize;
                            } 
                        }
                        for (int d = 0; d < tdList.size(); d++) {
                            Element td = (Element) tdList.get(d);
                            List tbList = td.getChildren("table");
                            if(tbList != null){
                                this.getMaxColumnNum(tbList);
                            }
                        }
                    }
                }
            }
        }
    }

    private List parseTableContent(List tbList) throws Exception {
        try {
            for (int tb = 0; tb < tbList.size(); tb++) {
                Element table = (Element)tbList.get(tb);
                String tableName = table.getAttributeValue("id");
                    List trList = table.getChildren();
                    for (int r = 0; r < trList.size(); r++) {
                        Element tr = (Element)trList.get(r);
                        // Rows whose cells hold no text and no child elements produce no cells at
                        // all.
                        boolean isNullPara = this.parseTrContent(tr);
                        if(!isNullPara){
                            // The row's bgcolor is the default colour for its cells. A cell with
                            // its own bgcolor replaces it for that cell and for every later cell
                            // in the same row.
                            String bgColor = tr.getAttributeValue("bgcolor");
                            int tdNum = 0;
                            List tdList = tr.getChildren();
                            tdNum =  tdList.size();
                            for (int i = 0; i < tdList.size(); i++) {
                                Element td = (Element)tdList.get(i);
                                // The value is tried in this order: the cell's own trimmed text,
                                // an input's value attribute, then the text of a textarea, a span,
                                // or a span inside a div. A textarea that is present but empty
                                // yields "" and stops the search.
                                String value = td.getTextTrim();
                                if(value == null||value.length() == 0){
                                    Element input = td.getChild("input");
                                    if(input != null){
                                        value = input.getAttributeValue("value");
                                    }
                                }
                                if(value == null||value.length() == 0){
                                    value = td.getChildTextTrim("textarea");
                                    if(value == null){
                                        value = td.getChildTextTrim("span");
                                    }
                                    if(value == null){
                                        Element div = td.getChild("div");
                                        if(div != null) {
                                            value = div.getChildTextTrim("span");
                                        }
                                    }
                                }
                                Cell cell = new Cell(new Paragraph(value,fontChinese));
                                cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
                                cell.setHorizontalAlignment(Cell.ALIGN_CENTER);
                                String alignAttr = td.getAttributeValue("align");
                                // An align attribute replaces the default centring, and the
                                // attribute text is passed to iText as is.
                                if(alignAttr != null){
                                    cell.setHorizontalAlignment(alignAttr);
                                }
                                
                                String temTdBgcolor = td.getAttributeValue("bgcolor");
                                if(temTdBgcolor != null) {
                                    bgColor =temTdBgcolor;
                                }
                                if(bgColor!=null){
                                    // Color.decode accepts forms like "#FF0000". A named colour
                                    // does not decode and leaves the cell without a background.
                                    try {
                                        cell.setBackgroundColor(Color.decode(bgColor));
                                    } catch (NumberFormatException e) {
                                    }
                                }
                                Attribute rowAttr =  td.getAttribute("rowspan");
                                Attribute colAttr = td.getAttribute("colspan");
                                // A span that is not a number is ignored.
                                try {
                                    if(rowAttr!=null){
                                        cell.setRowspan(rowAttr.getIntValue());
                                    }
                                    if(colAttr!=null){
                                        cell.setColspan(colAttr.getIntValue());
                                    }
                                } catch (DataConversionException e) {
                                }
                                // A row with one cell and no rowspan spans the whole first table,
                                // overriding any colspan. With maxColumnNum 6 the cell gets
                                // colspan 6.
                                if(rowAttr == null && tdNum == 1){
                                    cell.setColspan(this.maxColumnNum);
                                }  
                                // A cell that holds a table is not added itself; the nested
                                // table's cells are added in its place through the recursive call.
                                List tbList2 = td.getChildren("table");
                                // Cells of tables whose id is neither null nor "shoufu" are not
                                // added to either list.
                                if(tableName!=null){
                                    if(tableName.equals("shoufu")){
                                        if(tbList2.size()>0){
                                            this.parseTableContent(tbList2);
                                        }else{
                                            // In a "shoufu" row, cells at odd positions (1, 3,
                                            // ...) are left-aligned and those at even positions
                                            // (0, 2, ...) are right-aligned.
                                            if( i % 2 != 0){
                                                cell.setHorizontalAlignment(Cell.ALIGN_LEFT);
                                            }else{
                                                cell.setHorizontalAlignment(Cell.ALIGN_RIGHT);
                                            }
                                            this.lastCellList.add(cell);
                                            // Each "shoufu" cell overwrites the width, so the last
                                            // such row decides how wide the second table is.
                                            this.maxColumnNum2 = tdNum;
                                        }
                                    }
                                }else{
                                    if(tbList2.size()>0){
                                        this.parseTableContent(tbList2);
                                    }else{
                                        this.cellList.add(cell);
                                    }
                                } 
                            }
                        } 
                    }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        
        return this.cellList;
    }

    /**
     * Returns true only when no cell of the row has child elements or trimmed text. A row with no
     * cells counts as empty.
     */
    private boolean parseTrContent(Element tr) {
        boolean isNull = true;
        List tdList = tr.getChildren();
        for (int t = 0; t < tdList.size(); t++) {
            Element td = (Element)tdList.get(t);
            List childList = td.getChildren();
            String tdValue = td.getTextTrim();
            if(childList.size() > 0||tdValue.length()>0){
                isNull = false;
            }
        }
        return isNull;
    }
    
    /**
     * The order matters: the builder before parsing, doc before instance, firstTbList before
     * createPDF. lastCellList and maxColumnNum2 start empty on each call.
     */
    public void HtmlToPdf(String inFullFile ,String outFullFile) throws Exception {
        lastCellList = new ArrayList();
        maxColumnNum2 = 0;
        builder= new SAXBuilder();
        String finalStr = getFileString(inFullFile);
        Reader in = new StringReader(finalStr);
        getDocumentByReader(in);
        instance();
        createPDF(outFullFile);
    }
    
    /**
     * Runs the same steps as HtmlToPdf on fixed paths, but without first resetting lastCellList
     * and maxColumnNum2.
     */
    public static void main(String[] args) throws Exception {
        HtmlToPDFPrinter printer = new HtmlToPDFPrinter();
        builder= new SAXBuilder();
        String htmFilePath = "E:/Result/pdf/12_3042.htm";
        String finalStr = printer.getFileString(htmFilePath);
        Reader in = new StringReader(finalStr);
        printer.getDocumentByReader(in);
        printer.instance();
        String pdfName = "E:/Result/pdf/12_3042.pdf";
        printer.createPDF(pdfName);    
    }

}
