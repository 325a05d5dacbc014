/*
 * Stand-in for the report definition of the RunQian report engine, a commercial product that no
 * package registry serves. Here a template is a plain text SQL query whose ${name} references
 * name the report parameters.
 */
package com.runqian.report.usermodel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReportDefine {
	private String query;

	public ReportDefine(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			bytes.write(buffer, 0, n);
		}
		query = bytes.toString("UTF-8").trim();
	}

	String getQuery() {
		return query;
	}
}
