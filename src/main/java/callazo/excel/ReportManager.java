/*
 * Builds a report from a datasource XML, a report-definition helper and an XLS template. The
 * constructor parses the datasource file and takes the bean list from the helper. doIt then loads
 * each bean's rows through a processor class named in its datasource entry and collects them in a
 * map keyed by bean name. It applies the helper's filters and filterData, fills the template into
 * a result file and reads that file back as a workbook, which print and printPDF render to HTML or
 * PDF. When a database processor is used, setConnection must come before doIt, because doIt hands
 * the stored connection to each such processor. The static methods drive the same steps over fixed
 * files and directories.
 */
package callazo.excel;

import cn.sud.datasource.DatasourceDocument;
import cn.sud.datasource.DsType;
import cn.sud.datasource.ProcessorType;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.xmlbeans.XmlException;

import callazo.data.ColumnDef;
import callazo.data.Schema;
import callazo.data.Tuple;
import callazo.data.TupleImpl;
import callazo.excel.engine.ExcelTransformer;
import callazo.excel.model.Filter;
import callazo.excel.model.ParamDef;
import callazo.excel.model.ReportBeanDef;
import callazo.excel.model.ReportDate;
import callazo.excel.processor.AbstractDatabaseDataProcessor;
import callazo.excel.processor.IDataProcessor;
import callazo.excel.processor.ProcessorException;
import callazo.excel.view.HtmlPrinter;
import callazo.excel.view.PDFPrinter;

/**
 * 构成Report由5部分组成：
 * 1、数据源定义(xml)文件
 * 2、模板XLS
 * 3、模板定义文件
 * 数据源定义文件主要用来指定不同的类型的数据源如何获得数据
 * 模板定义文件主要用来指定模板参数，以及向模板写入何种数据
 *
 * 4、模板转化器的实现，模板转化器将Map中包含的数据以模板定义文件指定的方式插入XLS模板
 *
 * 5、HTML/PDF转换器，将生成的XLS进行转换
 */
public class ReportManager {
  /**
   * Path last given to setDsFile; datasources below holds its parsed content, which getDataType
   * searches.
   */
  private String dsFile=null;
  private DatasourceDocument datasources=null;
  private String templateFileName=null;

  private Connection connection=null;

  /**
   * ReportBeanDef entries taken from the helper at construction; doIt loads them in this order,
   * and a later bean with an already used name replaces the earlier rows in the data map.
   */
  private List reportBeanDefs=null;
  private ReportDefJDomHelper helper=null;

  /**
   * The datasource file is parsed here, so a missing or malformed file fails with IOException or
   * XmlException before doIt is ever called.
   */
  public ReportManager(String dsFile, String templateFileName,ReportDefJDomHelper helper) throws IOException, XmlException{
    setDsFile(dsFile);
    this.templateFileName=templateFileName;
    this.helper=helper;
    reportBeanDefs=helper.getBeanList();
  }

  public void setDsFile(String dsFile) throws IOException, XmlException{
    this.dsFile=dsFile;
    File f=new File(dsFile);
    this.datasources=DatasourceDocument.Factory.parse(f);
  }
  /**
   * Linear search by name that returns the first matching datasource entry, or null when no entry
   * has that name.
   */
  private DsType getDataType(String dsName){
    DsType[] types=this.datasources.getDatasource().getDsArray();
    for (int i = 0; i < types.length; i++) {
      DsType type = types[i];
      if(type.getName().equals(dsName)){
        return type;
      }
    }
    return null;
  }
  /**
   * The transformer writes the filled template to resultXLSfileName, and that file is then
   * reopened, so the returned workbook is what was actually saved. Times for loading, transforming
   * and reading back are printed to standard output.
   */
  public HSSFWorkbook doIt(String resultXLSfileName) throws IOException, XmlException, ClassNotFoundException, InstantiationException, IllegalAccessException, ProcessorException, Exception {
    long start=System.currentTimeMillis();
    Map map=new HashMap();
    for(int i=0;i<reportBeanDefs.size();i++){
      ReportBeanDef bean=(ReportBeanDef)reportBeanDefs.get(i);
      String dsName=bean.getDatasource();
      // Each bean's datasource name is expected to match an entry in the datasource file; that
      // entry's processor element supplies the class to run.
      DsType ds=getDataType(dsName);
      ProcessorType processor=ds.getProcessor();
      String className=processor.getClass1();
      // Loaded by name and built with its no-argument constructor; a class that does not implement
      // IDataProcessor fails with ClassCastException on the cast below.
      Class c=Class.forName(className);
      Object obj =c.newInstance();
      IDataProcessor dp=(IDataProcessor)obj;
      dp.setDataSource(ds);
      dp.setDef(bean);
      // Only database-backed processors get the connection, and it is whatever setConnection last
      // stored, possibly null.
      if(dp instanceof AbstractDatabaseDataProcessor){
    	  AbstractDatabaseDataProcessor addp=(AbstractDatabaseDataProcessor)dp;
    	  addp.setConnection(connection);
      }
      
     
      List l= dp.getBeanData();
      // The bean name is also the key filterData uses to fetch the bean's definition, so the two
      // must agree.
      map.put(bean.getName(),l);
    }
    
    // Filters prepare their data from the complete map, so this step runs only after every bean is
    // loaded, and filterData then reads the prepared values through getFilterData.
    if(helper.getFilterList()!=null&&helper.getFilterList().size()>0){
    	Iterator iter=helper.getFilterList().iterator();
    	while(iter.hasNext()){
    		Filter element=(Filter)iter.next();
    		element.formatFilterData(map);
    	}
    }
    filterData(map,helper);
    long begin=System.currentTimeMillis();
    ExcelTransformer excel=new ExcelTransformer();
    excel.transformXLS(this.templateFileName, map, resultXLSfileName);
    long mid=System.currentTimeMillis();
    FileInputStream fis=new FileInputStream(resultXLSfileName);
    POIFSFileSystem fs=new POIFSFileSystem(fis);
    HSSFWorkbook workbook=new HSSFWorkbook(fs);
    long end=System.currentTimeMillis();
    System.out.println("data time: "+(begin-start));
    System.out.println("transformer time: "+(mid-begin));
    System.out.println("read time: "+(end-mid));
    return workbook;
  }

  /**
   * FileWriter encodes the HTML with the platform default charset.
   */
  public void print(HSSFWorkbook workbook, String resultHtmlFileName) throws IOException {
    HtmlPrinter printer = new HtmlPrinter();
    StringBuffer sb = printer.toHtml(workbook);
    File outHtmlFile = new File(resultHtmlFileName);
    FileWriter fw= new FileWriter(outHtmlFile);
    BufferedWriter bw= new BufferedWriter(fw);
    bw.write(sb.toString());
    bw.close();
    fw.close();
  }
  /**
   * A null imageFile selects the PDFPrinter constructor without an image; an existing output file
   * is overwritten.
   */
  public void printPDF(HSSFWorkbook workbook, String resultPDFFileName, String imageFile) throws Exception {
    PDFPrinter printer = null;
    if (imageFile != null) {
      printer=new PDFPrinter(imageFile);
    }else {
      printer=new PDFPrinter();
    }
    File outPDFFile=new File(resultPDFFileName);
    FileOutputStream fos=new FileOutputStream(outPDFFile);
    BufferedOutputStream bos=new BufferedOutputStream(fos);
    printer.print(workbook, bos);
    bos.close();
    fos.close();
  }
  /**
   * @return Returns the connection.
   */
  public Connection getConnection() {
    return connection;
  }
  /**
   * @param connection The connection to set.
   */
  public void setConnection(Connection connection) {
    this.connection = connection;
  }
  /**
   * Runs only the single fixed template in run; groupTest is not reached from here.
   */
  public static void main(String[] args) throws Exception {
    run();
  }

  /**
   * Walks the directory tree. Each .xls file is paired with an .xml file of the same base name.
   * The base name ends at the last dot of the absolute path: "d:\t.1\9607.xls" gives
   * "d:\t.1\9607" and "d:\t.1\9607.xml". A failing template writes its stack trace to base name +
   * ".log", replacing any earlier log, and the walk continues.
   */
  public static void groupTest(File parent) {
    File outDIR=new File("e:\\auto_result");
    String datasource="d:\\download\\ReportTemplate\\datasource.xml";
    if(parent.isDirectory()){
      String[] dirs=parent.list();
      for (int i = 0; i < dirs.length; i++) {
        File child=new File(parent,dirs[i]);
        groupTest(child);
      }
    }else{
      if(parent.getAbsolutePath().endsWith(".xls")){
        int index=parent.getAbsolutePath().lastIndexOf(".");
        String name=parent.getAbsolutePath().substring(0,index);
        String xml=name+".xml";
        File f=new File(xml);
        try {
          System.out.println("process:  "+name);
          singleTest(outDIR,datasource,parent.getAbsolutePath(),f);
        } catch (Exception e) {
          // write the exception into the file
          try {
            String error=name+".log";
            File errF=new File(error);
            if(!errF.exists()){
              errF.createNewFile();
            }
            FileWriter fos=new FileWriter(errF);
            PrintWriter ps=new PrintWriter(fos);
            e.printStackTrace(ps);
            ps.close();
            fos.close();
          } catch (IOException e1) {
            e1.printStackTrace();
          }
        }
      }
    }
  }
  /**
   * Processes one fixed template with its definition and writes the XLS and PDF into the fixed
   * output directory.
   */
  private static void run() throws Exception {
    File parent=new File("e:\\test_result");
    String datasource="d:\\download\\ReportTemplate\\datasource.xml";
    String template="d:\\download\\ReportTemplate\\yinchao\\shuguan\\jiaoyin\\9607.xls";
    File f=new File("d:\\download\\ReportTemplate\\yinchao\\shuguan\\jiaoyin\\9607.xml");
       singleTest(parent,datasource,template,f);
  }

  /**
   * Reads an XLS, clears the protection flag on its first sheet only and writes the whole workbook
   * under a new name.
   */
  private static void copy() throws Exception {
    File f=new File("d:/test.xls");
        FileInputStream fis=new FileInputStream(f);
        POIFSFileSystem fs = new POIFSFileSystem(fis);
        HSSFWorkbook workbook=new HSSFWorkbook(fs);
        HSSFSheet sheet=workbook.getSheetAt(0);
        sheet.setProtect(false);
        File out=new File("d:/test.copy.xls");
        FileOutputStream fos=new FileOutputStream(out);
        workbook.write(fos);
        fos.close();
  }

  /**
   * Turns an existing XLS directly into HTML and PDF, without the data loading and template
   * filling of doIt.
   */
  private static void simpleconvert() throws Exception {
    File f=new File("d:/test.xls");
    FileInputStream fis=new FileInputStream(f);
    POIFSFileSystem fs = new POIFSFileSystem(fis);
    HSSFWorkbook workbook= new HSSFWorkbook(fs);
    HtmlPrinter printer = new HtmlPrinter();
    StringBuffer s = printer.toHtml(workbook);
    File out=new File("d:/out_html.html");
    FileWriter fw= new FileWriter(out);
    fw.write(s.toString());
    fw.close();

    PDFPrinter pdf = new PDFPrinter();
    File pdfOut = new File("d:/out_pdf.pdf");
    FileOutputStream os = new FileOutputStream(pdfOut);
    pdf.print(workbook, os);

  }

  /**
   * Builds by hand the data doIt would load: one date_bean tuple whose year, month and day come
   * from a full date. It then fills the template and converts the result to HTML.
   */
  private static void encodingTest() throws Exception {
    ExcelTransformer excel = new  ExcelTransformer();
    String templateFileName = "d:/test.xls";
    List beanData = new ArrayList();
    ReportDate pd = new ReportDate();
    pd.setFullDate("20060801");
    Schema s = new Schema("date_bean");
    // Column names carry the bean-name prefix, the same "bean.column" form that insertData and
    // deleteData look up. Indexes 0, 1 and 2 follow the order in which the definitions are added.
    ColumnDef yearDef=new ColumnDef("date_bean.year",ColumnDef.STRING,false);
    s.addColumnDef(yearDef);
    ColumnDef monthDef=new ColumnDef("date_bean.month",ColumnDef.STRING,false);
    s.addColumnDef(monthDef);
    ColumnDef dayDef=new ColumnDef("date_bean.day",ColumnDef.STRING,false);
    s.addColumnDef(dayDef);
    Tuple t = new TupleImpl(s);
    t.set(0,pd.getYear());
    t.set(1,pd.getMonth());
    t.set(2,pd.getDay());
    beanData.add(t);
    Map map = new HashMap();
    map.put("date_bean",beanData);
    excel.transformXLS(templateFileName,map,"d:/encodingTest.xls");
    File f=new File("d:/encodingTest.xls");
    FileInputStream fis=new FileInputStream(f);
    POIFSFileSystem fs = new POIFSFileSystem(fis);
    HSSFWorkbook workbook1= new HSSFWorkbook(fs);
    HtmlPrinter printer = new HtmlPrinter();
    StringBuffer sb = printer.toHtml(workbook1);
    File out=new File("d:/out_html.html");
    FileWriter fw= new FileWriter(out);
    fw.write(sb.toString());
    fw.close();
  }

  /**
   * Sets fixed date strings on definition parameters 1, 2 and 3, runs doIt and writes a PDF
   * without an image next to the XLS in outDir.
   */
  public static void singleTest(File outDir, String datasource, String template, File config) throws Exception {
    FileInputStream fis=new FileInputStream(config);
    ReportDefJDomHelper helper=new ReportDefJDomHelper(fis);
    //设置参数
    ParamDef def=helper.getParamDefObject(1);
    def.setValue("20060514");
    def=helper.getParamDefObject(2);
    def.setValue("20060501");
    def=helper.getParamDefObject(3);
    def.setValue("20060531");
    ReportManager manager=new ReportManager(datasource,template,helper);
    String abs_temp=new File(template).getAbsolutePath();
    // Output name: everything through the first colon is dropped and each backslash becomes an
    // underscore, so "d:\a\9607.xls" gives "\a\9607.xls", then "_a_9607.xls", and the PDF is
    // "_a_9607.xls.pdf". With no colon, indexOf gives -1 and the whole path is kept. The pattern
    // is a regular expression in which four source backslashes match one.
    int co=abs_temp.indexOf(":");
    String ful_abs=abs_temp.substring(co+1,abs_temp.length());
    System.out.println(ful_abs);
    String outXLSName=ful_abs.replaceAll("\\\\","_");
    System.out.println(outXLSName);
    String outPDFName=outXLSName+".pdf";
    File outXLS=new File(outDir,outXLSName);
    File outPDF=new File(outDir,outPDFName);
    HSSFWorkbook book=manager.doIt(outXLS.getAbsolutePath());
    manager.printPDF(book,outPDF.getAbsolutePath(),null);
  }
  /**
   * 根据模板定义中的数据过滤规则进行相应的过滤
   * @param beanDataMap Map<String,List<Tuple>>
   * @param helper ReportDefJDomHelper
   */
  private void filterData(Map beanDataMap, ReportDefJDomHelper helper) {
    //对数据进行过滤
    Set beanNameSet=beanDataMap.keySet();
    // For each loaded bean, its definition's filter map pairs a Filter with the bean column its
    // values are matched against.
    Iterator iter=beanNameSet.iterator();
    while(iter.hasNext()){
      String beanName=(String)iter.next();
      ReportBeanDef def=helper.getBeanDef(beanName);
      if(def.getFilters().size()>0){
        Map filterMap=def.getFilters();
        Set filterKey=filterMap.keySet();
        Iterator iterator=filterKey.iterator();
        while(iterator.hasNext()){
          Filter filter=(Filter)iterator.next();
          String method=filter.getFilterMethod();
          Set filterData=filter.getFilterData();
          String key_column=(String)filterMap.get(filter);
          List beanList=(List)beanDataMap.get(beanName);
          String datatype=filter.getDatatype();
          Set filterDataBeanNameSet=filter.getDataBeanMap().keySet();
          // A filter whose data comes from this bean does not filter it; the other filters still do.
          if(filterDataBeanNameSet.contains(beanName)){
            continue;
          }
          // insert only adds filter values missing from the rows. match adds them and then removes
          // rows whose key is not among the filter values, so non-null keys end up equal to the
          // filter set. Any other method leaves the rows unchanged.
          if(method.equals("insert")){
            insertData(filterData,beanList,key_column,beanName);
          }
          else if(method.equals("match")){
            insertData(filterData,beanList,key_column,beanName);
            deleteData(filterData,beanList,key_column,beanName);
          }
        }
      }
    }
  }
  /**
   * For each filter value, looks for a row with an equal key; if none exists, the value goes in
   * after every row whose key is numerically smaller, which keeps ascending order when the rows
   * are already sorted. Example: keys 1, 3 and 5 with value 4 count two smaller rows, so the new
   * row goes in at index 2, between 3 and 5.
   */
  private void insertData(Set data, List beanData, String key_column, String beanName) {
    Iterator iter=data.iterator();
    elements:
    while(iter.hasNext()){
      Object element = iter.next();
      boolean find=false;
      int column_index=0;
      int index=0;
      for(int i=0;i<beanData.size();i++){
        Tuple tuple=(Tuple)beanData.get(i);
        column_index=tuple.index(beanName+"."+key_column);
        // the key column is missing, so this element is not inserted
        if(column_index<0) continue elements;
        Object obj=tuple.get(column_index);
        // Rows with a null key are neither matched nor counted toward the insertion position.
        if(obj!=null){
          if(obj.equals(element)){
            find=true;
            break;
          }
          //强制转换成Double进行比较
          double value=convertData(element);
          double objValue=convertData(obj);
          if(value>objValue){
            index++;
          }else {
            continue;
          }
        }
      }
      if(!find){
        //insert
        doInsert(index,beanData,element,column_index);
      }
    }
  }
  /**
   * Truncates each supported number to a long and then widens it to double, so fractions are
   * dropped: 2.7 and 2.2 both compare as 2.0. Any other type, including String and null, throws a
   * RuntimeException that aborts doIt.
   */
  private double convertData(Object obj) {
    long d=0l;
    if(obj instanceof BigDecimal){
      d=((BigDecimal)obj).longValue();
    }else if(obj instanceof Double){
      d=((Double)obj).longValue();
    }else if(obj instanceof Integer){
      d=((Integer)obj).longValue();
    }else if(obj instanceof Long){
      d=((Long)obj).longValue();
    }else if(obj instanceof Short){
      d=((Short)obj).longValue();
    }else if (obj instanceof Byte) {
      d = ((Byte)obj).longValue();
    }else{
      throw new RuntimeException("Filter中的数据和Bean数据有无法转化为数值的行列，无法比较");
    }
    return d;
  }
  /**
   * When a bean holds only a default placeholder tuple, that tuple is filled and unmarked, so no
   * second row appears beside the placeholder.
   */
  private void doInsert(int index,List beanData,Object value,int columIndex){
    if(beanData.size()==1){
      Tuple t=(Tuple)beanData.get(0);
      if(t.isDefault()){
        t.set(columIndex,value);
        t.setIsDefault(false);
        return;
      }
    }
    // The new row starts from default values for the first tuple's schema and copies its schema
    // type, so postprocess can recognise date beans; only the key column is set.
    Tuple t=(Tuple)beanData.get(0);
    Tuple newTuple=TupleImpl.getTupleWithDefaultValue(t.getSchema());
    newTuple.getSchema().setType(t.getSchema().getType());
    newTuple.set(columIndex,value);
    beanData.add(index,newTuple);
    postprocess(newTuple);
  }
  /**
   * For date beans, column 3 holds the working day as a number such as 20060514, and its month and
   * day are written to columns 1 and 2. A null value leaves the tuple unchanged. The in-place fill
   * in doInsert returns before reaching this.
   */
  private void postprocess(Tuple t) {
    if(t.getSchema().getType()==Schema.DATE_BEAN_TYPE){
      BigDecimal workday=(BigDecimal)t.get(3);
      if(workday==null) return;
      String workStr=workday.longValue()+"";
      ReportDate pd = new ReportDate();
      pd.setFullDate(workStr);
      t.set(1,pd.getMonth());
      t.set(2,pd.getDay());
    }

  }

  /**
   * Removes, through the iterator, each row whose key column exists and is non-null but matches
   * none of the filter values. Rows without the column or with a null key stay. Example: filter
   * values 1 and 3 with keys 1, 2 and 3 remove only the row with 2. An empty filter set removes
   * nothing, because the outer loop never runs.
   */
  private synchronized void deleteData(Set filtedData, List beanData, String key_column, String beanName) {
    Iterator iter=filtedData.iterator();
    while(iter.hasNext()){
      Object element = iter.next();
      Iterator dataIter=beanData.iterator();
      while(dataIter.hasNext()){
        Tuple tuple=(Tuple)dataIter.next();
        int columnIndex=tuple.index(beanName+"."+key_column);
        if(columnIndex>=0){
          Object obj=tuple.get(beanName+"."+key_column);
          if(obj!=null){
            if(isExtraData(obj,filtedData)){
              dataIter.remove();
            }
          }
        }
      }
    }
  }

  /**
   * Returns false at the first filter value equal to obj after truncation by convertData, and true
   * only when none matches.
   */
  private boolean isExtraData(Object obj,Set data) {
    Iterator iter=data.iterator();
    while(iter.hasNext()){
      Object filterEle=iter.next();
      double filterValue=convertData(filterEle);
      double objValue=convertData(obj);
      if(filterValue==objValue) return false;
    }
    return true;
  }
}
