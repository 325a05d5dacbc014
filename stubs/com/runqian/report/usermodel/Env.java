/*
 * Stand-in for the calculation environment of the RunQian report engine, a commercial product
 * that no package registry serves: the template, the connection and the report parameters. The
 * database charset and type are kept as settings only.
 */
package com.runqian.report.usermodel;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

public class Env {
	private ReportDefine define;
	private Connection connection;
	private Map params = new HashMap();
	private String dbCharset;
	private int dbType;

	public Env(ReportDefine define) {
		this.define = define;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	public void setDBCharset(String dbCharset) {
		this.dbCharset = dbCharset;
	}

	public void setDBType(int dbType) {
		this.dbType = dbType;
	}

	public void putParams(Map params) {
		this.params.putAll(params);
	}

	ReportDefine getDefine() {
		return define;
	}

	Connection getConnection() {
		return connection;
	}

	Map getParams() {
		return params;
	}
}
