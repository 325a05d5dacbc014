/*
 * Declares a single operation that builds a report from a model and a connection.
 */
package callazo.qreport;

import java.sql.Connection;

import callazo.model.ReportModel;

/**
 * RunQian报表接口
 */

public interface IReportDao {
    public boolean createReport(ReportModel model,Connection con);
}
