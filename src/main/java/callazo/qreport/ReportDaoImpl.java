/*
 * Fills a RunQian report template with database data and parameters, writes the result to an Excel
 * file, then converts that Excel file to PDF. createReport reads the template path, output paths,
 * logo and parameter map from the model and runs the engine on the caller's connection. It then
 * passes the Excel path to ExcelToPDFPrinter. Any exception along the way is printed and turned
 * into a false result. The main method builds a sample parameter set and obtains a connection
 * through a JNDI lookup.
 */
package callazo.qreport;

import com.runqian.report.usermodel.Engine;
import com.runqian.report.usermodel.Env;
import com.runqian.report.usermodel.Report;
import com.runqian.report.usermodel.ReportDefine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import callazo.model.ReportModel;
import callazo.web.print.ExcelToPDFPrinter;

/**
 * RunQian报表接口实现
 */

public class ReportDaoImpl implements IReportDao
{
  // reportTemp 就是完全模板路径
  // excelReport 就是完全 Excel路径

 public boolean createReport(ReportModel model,Connection con)
  {
    String reportTemp=model.getFullReportTemp(); // 完全模板路径
    String excelReport=model.getExcelReport(); // Excel 路径
    model.getHtmlReport(); // Html 路径, 没有用到
    String pdfReport=model.getPdfReport(); // Pdf 路径

    model.getParams(); // 参数数据没有用到
    String logoImage=model.getLogoImage(); // 单位LOGO图片

    Map paraMap=model.getParaMap(); // 报表参数数据
    try
    {
      // The template stream is closed once the definition is read.
      FileInputStream tempStream = new FileInputStream(reportTemp);
      ReportDefine rd;
      try {
        rd = new ReportDefine(tempStream);
      } finally {
        tempStream.close();
      }
      Env env = new Env(rd);
      Engine eg = new Engine(env);


        env.setConnection(con);
          env.setDBCharset("GBK");
          env.setDBType(1);

        // Parameters must reach env before eg.calc() runs; with a null map the template is
        // calculated without any.
        if(paraMap!=null)env.putParams(paraMap); // 传入报表参数数据
      Report report = eg.calc();

      System.err.println("full report Temp:: "+reportTemp);
      System.err.println("excelReport:: "+excelReport);

      // 目录不存在就建立
      String excelPath=excelReport.substring(0,excelReport.lastIndexOf("/"));
      File file = new File(excelPath);
      if (!file.exists())
        {
            file.mkdirs();
        }

      FileOutputStream outStream=new FileOutputStream(excelReport);
      try {
        report.exportToExcel(outStream,false);
      } finally {
        outStream.close();
      }

      // 转换成 pdf 文件
      ExcelToPDFPrinter printer=new ExcelToPDFPrinter();
      // The converter reads the Excel file just written, which is why the output stream is closed
      // in the finally block above before this call.
      printer.excelToPdf(excelReport,pdfReport,logoImage);

      return true;
    }
    catch (Exception e)
     {
       e.printStackTrace();
      return false;
     }
  }


  public static void main(String[] args)
  {
    ReportDaoImpl report=new ReportDaoImpl();

    String fileName="cj_scrb";
    String preTempPath="E:/540TongJiTemplate";
    String preReportPath="E:/540TongJiTemplate/result";
    String reportTemp=fileName+".raq";
    String excelReport=fileName+".xls";
    Map paramMap=new HashMap();

    // Yields "3"; trim drops the trailing space.
    paramMap.put("departmentid","3 ".trim());

    paramMap.put("workday","20061030"); // 当天

    // 项目起始时间
    String dateTime="2006-10-30"; // 录入时间
        String[] date=dateTime.split("-");

    String workdayAgoStr="20061016";
    paramMap.put("workdayAgo",workdayAgoStr); // 项目起始时间

    // 本月1号
    String monthStartDayStr=date[0]+date[1]+"01";
    paramMap.put("monthStartDay",monthStartDayStr); // 月起始日期

    // With the sample date these become 20060100 and 20061000, with the day field fixed at 00.
    String startdayStr=date[0]+"01"+"00"; // 1月累积
    String enddayStr=date[0]+date[1]+"00"; // 当前月的累积
    paramMap.put("startDay",startdayStr); // 开始日期
    paramMap.put("endDay",enddayStr); // 结束日期


    //得到数据库连接
     Connection con =getCon();

    ReportModel model=new ReportModel(preTempPath,preReportPath,reportTemp);

    model.setParaMap(paramMap);
    report.createReport(model,con);
  }

   // 得到数据库连接
  private static Connection getCon(){
    Connection con = null;
    try {
        Context initCtx = new InitialContext();
        Context envCtx = (Context) initCtx.lookup("java:comp/env");
        // On any lookup failure the stack trace is printed and null is returned, and createReport
        // would then hand that null to env.
        DataSource ds = (DataSource)envCtx.lookup("jdbc/tongji");//连接名称
        con= ds.getConnection();
    }
    catch (Exception ex) {
        ex.printStackTrace();
    }
    return con;
  }
}
