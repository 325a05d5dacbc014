/*
 * Runs a bean's query and turns each row's work_day value into a tuple of year, month, day and the
 * work day as a BigDecimal. The tuples share a date-type schema whose column names are prefixed
 * with the bean name. The query, parameters and name come from the ReportBeanDef set through
 * setDef, and the connection settings come from the data source. When the query returns no rows,
 * the first parameter's value is used as the single date instead.
 */
package callazo.excel.processor;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import callazo.data.ColumnDef;
import callazo.data.Schema;
import callazo.data.Tuple;
import callazo.data.TupleImpl;
import callazo.excel.model.ParamDef;
import callazo.excel.model.ReportDate;

public class DateTupleProcessor extends AbstractDatabaseDataProcessor {

	

	public DateTupleProcessor() {
		// A connection that getBeanData opens itself is closed when it ends; one handed in with
		// setConnection is left open for reuse.
		this.setIfCloseNeed(true);
	}

	public List getBeanData() throws ProcessorException {

		List beanData = new ArrayList();

		if (con == null) {

			try {
				con = this.getConnection(iSource.getProperties());
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();

				throw new ProcessorException("创建数据库连接时发生异常:JDBC 驱动无法找到", e1);

			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new ProcessorException("创建数据库连接时发生异常:无法创建Connection对象", e1);

			}
		}else{
			// A connection supplied beforehand is treated as shared and left open; the flag stays
			// false for later calls on this instance.
			this.setIfCloseNeed(false);
		}

		// 从数据库中获取所需数据列信息

		PreparedStatement ps = null;
		try {

			String query = escape(iBean.getQuery());
			System.err.println(query);
			
			ps = con.prepareStatement(query);


			int size = iBean.getParams().size();

			String defaultWorkday = null;
			for (int i = 0; i < size; i++) {
				ParamDef pd = (ParamDef) iBean.getParams().get(i);
				// Parameters bind in list order to placeholders 1, 2 and so on; only the first
				// one's value is remembered, as text, for the empty-result case.
				if(i==0){
					defaultWorkday = pd.getValue().toString();
				}
				ps.setObject(i + 1, pd.getValue());
			}

			ResultSet rs = ps.executeQuery();


			String beanName = iBean.getName();

			Schema s = new Schema(beanName);
			
			ColumnDef yearDef = new ColumnDef(beanName + ".year", ColumnDef.STRING, false);
			s.addColumnDef(yearDef);
			ColumnDef monthDef = new ColumnDef(beanName + ".month", ColumnDef.STRING, false);
			s.addColumnDef(monthDef);
			ColumnDef dayDef = new ColumnDef(beanName + ".day", ColumnDef.STRING, false);
			s.addColumnDef(dayDef);
			ColumnDef work_dayDef = new ColumnDef(beanName + ".work_day", ColumnDef.BIGDECIMAL, false);
			s.addColumnDef(work_dayDef);
			
			s.setType(Schema.DATE_BEAN_TYPE);
			
			

			while (rs.next()) {
				
				// getLong returns 0 for an SQL NULL, so such a row hands the text "0" to
				// ReportDate.
				long work_day = rs.getLong("work_day");
				ReportDate pd = new ReportDate();
				String wdStr = work_day + "";
				pd.setFullDate(wdStr);
				
				Tuple t = new TupleImpl(s);
				
				t.set(0, pd.getYear());
				t.set(1, pd.getMonth());
				t.set(2, pd.getDay());
				t.set(3, new BigDecimal((double)work_day));
				
				beanData.add(t);
			}

			rs.close();
			
			if(beanData.size() == 0 && defaultWorkday == null){
				throw new ProcessorException("没有取到日期数据，也没有参数可作缺省日期");
			}
			// The fallback text must be numeric, since it also feeds the BigDecimal constructor,
			// which throws NumberFormatException otherwise.
			if(beanData.size() == 0){
				ReportDate pd = new ReportDate();
				pd.setFullDate(defaultWorkday);
				
				Tuple t = new TupleImpl(s);
				
				t.set(0, pd.getYear());
				t.set(1, pd.getMonth());
				t.set(2, pd.getDay());
				t.set(3, new BigDecimal(defaultWorkday));
				
				beanData.add(t);
			}
			

		} catch (SQLException e) {
			e.printStackTrace();
			throw new ProcessorException("获取数据时发生SQL异常", e);

		} finally {
			// The statement is always closed, with its result set.
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					throw new ProcessorException("关闭Statement时发生SQL异常", e);
				}
			}
			if (ifCloseNeed) {
				try {
					this.con.close();
				} catch (SQLException e) {
					throw new ProcessorException("关闭数据库连接时发生SQL异常", e);

				}
			}
		}

		return beanData;
	}

	public void setParameters(Object param) {
	}

}
