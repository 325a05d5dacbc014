/*
 * Stand-in for the calculation engine of the RunQian report engine, a commercial product that no
 * package registry serves. calc() runs the template's query on the Env's connection, each ${name}
 * bound as a JDBC parameter to the report parameter of that name.
 */
package com.runqian.report.usermodel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Engine {
	private static final Pattern PARAM = Pattern.compile("\\$\\{(\\w+)\\}");
	private Env env;

	public Engine(Env env) {
		this.env = env;
	}

	public Report calc() throws SQLException {
		List values = new ArrayList();
		StringBuffer sql = new StringBuffer();
		Matcher m = PARAM.matcher(env.getDefine().getQuery());
		while (m.find()) {
			values.add(env.getParams().get(m.group(1)));
			m.appendReplacement(sql, "?");
		}
		m.appendTail(sql);
		PreparedStatement ps = env.getConnection().prepareStatement(sql.toString());
		for (int i = 0; i < values.size(); i++) {
			ps.setObject(i + 1, values.get(i));
		}
		ResultSet rs = ps.executeQuery();
		Report report = new Report(rs);
		rs.close();
		ps.close();
		return report;
	}
}
