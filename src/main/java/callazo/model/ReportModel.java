/*
 * Derives report output paths from a template directory, a report directory and a template file
 * name. The base file name is fixed once by the constructor, and the Excel, HTML and PDF getters
 * append it to preReportPath with the matching extension.
 */
package callazo.model;

import java.util.Map;

public class ReportModel {

	private String preTemplatePath;

	private String preReportPath;

	private String reportTemp;

	private String preFileName; // precreate filename

	private String excelReport;

	private String htmlReport;

	private String pdfReport;

	private Map paraMap;

	private String[] params;
	
	private String logoImage;

	public ReportModel() {

	}

	public ReportModel(String preTemplatePath, String preReportPath,
			String reportTemp) {
		this.preTemplatePath = preTemplatePath;
		this.preReportPath = preReportPath;
		this.reportTemp = reportTemp;
		setPreFileName();
	}
	
	public ReportModel(String preTemplatePath, String preReportPath,
			String reportTemp, String reportName) {
		this.preTemplatePath = preTemplatePath;
		this.preReportPath = preReportPath;
		this.reportTemp = reportTemp;
		setPreFileName(reportName);
	}

	public String getExcelReport() {
		return preReportPath + "/" + preFileName + ".xls";
	}

	public String getHtmlReport() {
		return preReportPath + "/" + preFileName + ".html";
	}

	public Map getParaMap() {
		return paraMap;
	}

	public void setParaMap(Map paraMap) {
		this.paraMap = paraMap;
	}

	public String[] getParams() {
		return params;
	}

	public void setParams(String[] params) {
		this.params = params;
	}

	public String getPdfReport() {
		return preReportPath + "/" + preFileName + ".pdf";
	}

	public String getPreReportPath() {
		return preReportPath;
	}

	public void setPreReportPath(String preReportPath) {
		this.preReportPath = preReportPath;
	}

	public String getPreTemplatePath() {
		return preTemplatePath;
	}

	public void setPreTemplatePath(String preTemplatePath) {
		this.preTemplatePath = preTemplatePath;
	}

	public String getReportTemp() {
		return reportTemp;
	}

	public void setReportTemp(String reportTemp) {
		this.reportTemp = reportTemp;
	}

	public String getFullReportTemp() {
		return preTemplatePath + "/" + reportTemp;
	}

	/**
	 * Strips the last extension: reportTemp "sub/daily.xls" gives "sub/daily", so getExcelReport
	 * with preReportPath "out" returns "out/sub/daily.xls". reportTemp must contain a dot, or
	 * substring throws StringIndexOutOfBoundsException. A null reportTemp leaves preFileName null,
	 * and the getters then yield paths such as "out/null.xls".
	 */
	private void setPreFileName() {
		if (reportTemp != null) {
			preFileName = reportTemp.substring(0, reportTemp.lastIndexOf("."));
		}
	}
	
	/**
	 * Keeps reportTemp's directory part and swaps in reportName, so "sub/daily.xls" with "june"
	 * gives "sub/june". With no slash, lastIndexOf returns -1, the prefix is empty and the result
	 * is just "june".
	 */
	private void setPreFileName(String reportName) {
		if (reportTemp != null) {
			String tempReport = reportTemp.substring(0, reportTemp.lastIndexOf("/")+1);
			preFileName = tempReport + reportName;
		}
	}

	public String getPreFileName() {
		return preFileName;
	}
	
	public String getLogoImage() {
		return logoImage;
	}
	
	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	
}
