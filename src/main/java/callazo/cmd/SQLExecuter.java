/*
 * Runs a list of SQL models against a JDBC connection and turns query results into TupleSets. Each
 * script is rewritten first: brackets are stripped, the script is escaped, variables are
 * substituted, and the brackets are restored. The model's type then sends it to a plain statement,
 * a prepared statement or a stored procedure call. A model with a result variable runs as a query,
 * and its TupleSet is stored in the shared global variable map, so later scripts in the same list
 * can substitute it. The connection must be set through setCon or setConnection before execute.
 */
package callazo.cmd;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import callazo.data.ColumnDef;
import callazo.data.Schema;
import callazo.data.Tuple;
import callazo.data.TupleImpl;
import callazo.data.TupleSet;
import callazo.data.TupleSetImpl;
import callazo.model.ParameterModel;
import callazo.model.SQLModel;
import callazo.util.Debug;

/**
 * 这是一个批量的SQL执行的命令类 <br>
 * 
 */
public class SQLExecuter extends AbstractCommand implements IConnectable {
	/** 数据库连接 */
	protected Connection iCon = null;

	/**
	 * 执行的方法，需要扩展 ， 但是一般情况下不需要扩展 <br>
	 * 
	 * @see ICommand#execute()
	 */
	public boolean execute() throws CommandExecutionException {
		List list = iModel.getSqls();
		return executeSQLModelList(list);
	}

	/**
	 * 执行一批SQL <br>
	 * @param sqlModelList
	 * @throws CommandExecutionException
	 */
	protected boolean executeSQLModelList(List sqlModelList)
		throws CommandExecutionException {
		// Each result is stored before the next model is processed, so a script may use the result
		// variable of any earlier model through ${name}; a model with no result variable runs as
		// an update and stores nothing.
		for (int i = 0; i < sqlModelList.size(); i++) {
			SQLModel sqlModel = (SQLModel) sqlModelList.get(i);
			String globalVar = sqlModel.getGlobalVar();
			TupleSet ts = processSQLModel(sqlModel, globalVar);
			//记录返回的执行结果
			if (globalVar != null) {
				iGlobalTempVars.put(globalVar, ts);
			}
		}
		Debug.println(this.getClass().getName());
		return true;
	}

	/**
	 * 处理一个SQLModel的方法 <br>
	 * TODO: 数据库之间的方言问题没有考虑到！ <br>
	 * @param sqlModel
	 * @param globalVar
	 */
	protected TupleSet processSQLModel(SQLModel sqlModel, String globalVar)
		throws CommandExecutionException {
		TupleSet ts = null;
		String sqltype = sqlModel.getType();
		String sql = sqlModel.getScript();
		
		//去除TupleLoader来的[]
		sql = stripTupleColumn(sql);
		sql = escape(sql);
		// Substitution runs after escaping, so values inserted by replaceVariable do not go
		// through escape.
		sql = replaceVariable(sql);
		//把[]放回去
		sql = putBracketBack(sql);
		try {
			// Types "prepare" and "procedure" bind parameters from the model; any other type,
			// including an unrecognised one, is sent as plain SQL.
			if (sqltype.equals("prepare")) {
				ts = executePreparedStatement(sql, globalVar, sqlModel);
			} else if (sqltype.equals("procedure")) {
				ts = executeStoredProcedure(sql, globalVar, sqlModel);
			} else {
				ts = executeRegularSQL(sql, globalVar);
			}
			return ts;
		} catch (SQLException e) {
			// Only SQLException is wrapped here; a CommandExecutionException from parameter
			// conversion passes through unchanged.
			throw new CommandExecutionException("SQLExecuter 出现错误", e);
		}
	}

	/**
	 * 做变量替换的方法 <br>
	 * @param sql
	 * @throws CommandExecutionException
	 */
	protected String replaceVariable(String sql)
		throws CommandExecutionException {
		// Temp values are matched by their literal key, and String.replace changes every
		// occurrence in one pass; a null value fails the whole command even when its key does not
		// appear in the SQL.
		Iterator iter = iTempValueMap.keySet().iterator();

		while (iter.hasNext()) {
			String variable = (String) iter.next();
			Object obj = iTempValueMap.get(variable);
			if (obj == null) {
				throw new CommandExecutionException(
					this.getClass().getName()
						+ " id :"
						+ getID()
						+ "  failed! 因为变量 "
						+ variable
						+ "中没有值");
			}
			String value = obj.toString();
			if (sql.indexOf(variable) >= 0) {
				sql = sql.replace(variable, value);
			}
		}

		// Global variables are matched only in the ${name} form, and the value inserted is the
		// stored object's toString, so a TupleSet or Tuple becomes whatever text its toString
		// produces.
		iter = iGlobalTempVars.keySet().iterator();
		while (iter.hasNext()) {
			String globalVar = (String) iter.next();

			Object obj = iGlobalTempVars.get(globalVar);
			if (obj == null) {
				throw new CommandExecutionException(
					this.getClass().getName()
						+ " id :"
						+ getID()
						+ "  failed! 因为变量 "
						+ globalVar
						+ "中没有值");
			}
			String value = obj.toString();
			// replaceVar replaces only the first occurrence, so the loop repeats until none is
			// left; for example "${x} or ${x}" with x = 5 takes two passes to become "5 or 5".
			while (sql.indexOf("${" + globalVar + "}") >= 0) {
				sql = replaceVar(sql, globalVar, value);
			}
		}
		return sql;
	}

	/** 
	 * 替换变量的方法 <br>
	 * @param raw 要处理的字符串，比如包含${par1}类似的内容
	 * @param varName par1代表了变量名称，也就是说在值map中定义的是<code>${par1}</code>，
	 * 那么par1就是变量名称 
	 * @param value 具体值，用来替换子字符串${par1}
	 */
	private String replaceVar(String raw, String varName, String value) {
		System.out.println("SQLExecuter.replaceVar(): start");
		// Example: raw "a${v}b" with varName v gives a four-character target at index 1, so
		// secondStart is 5, firstPart is "a", secondPart is "b", and the result is "a" + value +
		// "b".
		String toBeReplaced = "${" + varName + "}";
		int lengthOfVar = toBeReplaced.length();
		int startIndex = raw.indexOf(toBeReplaced);
		int secondStart = startIndex + lengthOfVar;
		// When the target is absent, startIndex is -1 and raw is returned unchanged.
		if ((startIndex >= 0) && (secondStart <= raw.length())) {
			String firstPart = raw.substring(0, startIndex);
			System.out.println("firstPart: " + firstPart);
			String secondPart = raw.substring(secondStart, raw.length());
			System.out.println("secondPart: " + secondPart);
			raw = firstPart + value + secondPart;
		}
		System.out.println("SQLExecuter.replaceVar() end here");
		return raw;
	}

	/**
	 * 执行无参数SQL语句的方法 <br>
	 * 一般SQL语句用这个方法来做 <br>
	 * @param sql 具体的SQL脚本
	 * @param globalVar 全局变量名称，存放执行结果的变量，返回结果集直接放到全局变量表里
	 * @throws SQLException 如果出现执行的异常就抛出
	 */
	protected TupleSet executeRegularSQL(String sql, String globalVar)
		throws SQLException {
		Statement st = iCon.createStatement();
		TupleSet ts = null;
		try {
			// A null result variable means the script runs as an update and null is returned;
			// otherwise the script must be a query.
			if (globalVar == null)
				st.executeUpdate(sql);
			else {
				//把结果集放到globalvar的变量中

				ResultSet rs = st.executeQuery(sql);
				ts = loadTupleSet(rs);
			}
		} finally {
			// Closing the statement also closes its result set, which is why the TupleSet is fully
			// loaded inside the try.
			st.close();
		}
		// Logged only after success; an SQLException skips this and propagates.
		this.logMsg("regularSQL运行成功", "info", sql, null, null);
		return ts;
	}

	/**
	 * 支持参数化的prepare语句 <br>
	 * 如果有返回值，就放到返回值变量里 <br>
	 * @param sql 具体的prepared Statement 脚本
	 * @param globalVar 要把返回的结果集放到哪个全局变量中去
	 * @param model 包含SQL参数的模型
	 * @throws SQLException
	 */
	protected TupleSet executePreparedStatement(
		String sql,
		String globalVar,
		SQLModel model)
		throws SQLException, CommandExecutionException {
		TupleSet ts = null;
		PreparedStatement st = iCon.prepareStatement(sql);
		try {
			setParameters(st, model);
			if (globalVar == null)
				st.executeUpdate();
			else {
				Debug.println(sql);
				ResultSet rs = st.executeQuery();
				ts = loadTupleSet(rs);
			}
		} finally {
			st.close();
		}
		this.logMsg("preparedStatement运行成功", "info", sql, null, null);
		return ts;
	}

	/**
	 * 按param的顺序把参数值绑定到语句上 <br>
	 * @param st prepare 或 procedure 的语句
	 * @param model 包含SQL参数的模型
	 */
	private void setParameters(PreparedStatement st, SQLModel model)
		throws SQLException, CommandExecutionException {
		List params = model.getParameters();
		int index = 1;//从1开始增长
		Iterator iter = params.iterator();
		while (iter.hasNext()) {
			Object value = null;
			ParameterModel pm = (ParameterModel) iter.next();
			String dataType = pm.getDataType();
			String rawValue = pm.getParamValue();
			//根据数据类型转换一下
			value = getObject(rawValue, dataType);
			// Each raw string is converted by the inherited getObject according to its data type
			// and then bound by position, so the parameter list must follow the order of the ?
			// marks in the script.
			st.setObject(index, value);
			Debug.println(
				"object type: ["
					+ dataType
					+ "] value Class ["
					+ value.getClass().getName()
					+ "] value: "
					+ value);
			index++;
		}
	}

	/**
	 * 调用存储过程，参数的绑定同prepare语句 <br>
	 * 如果有返回值，就放到返回值变量里 <br>
	 * @param sql 调用存储过程的脚本，比如 {call proc(?)}
	 * @param globalVar 要把返回的结果集放到哪个全局变量中去
	 * @param model 包含SQL参数的模型
	 * @throws SQLException
	 */
	protected TupleSet executeStoredProcedure(
		String sql,
		String globalVar,
		SQLModel model)
		throws SQLException, CommandExecutionException {
		TupleSet ts = null;
		CallableStatement st = iCon.prepareCall(sql);
		try {
			// The same binding works here because CallableStatement extends PreparedStatement.
			setParameters(st, model);
			// With no result variable the call uses execute, which accepts procedures that return
			// no result set.
			if (globalVar == null)
				st.execute();
			else {
				ResultSet rs = st.executeQuery();
				ts = loadTupleSet(rs);
			}
		} finally {
			st.close();
		}
		this.logMsg("storedProcedure运行成功", "info", sql, null, null);
		return ts;
	}

	/** 
	 * get 
	 */
	public Connection getCon() {
		return iCon;
	}

	/** 
	 * Set its value 
	 */
	public void setCon(Connection con) {
		iCon = con;
	}

	/** 
	 * 从JDBC的结果集中加载TupleSet 
	 * <br>
	 * 
	 * @param rs 从select的结果集里面倒出来的数据
	 * @throws SQLException
	 */
	public static final TupleSet loadTupleSet(ResultSet rs)
		throws SQLException {
		ResultSetMetaData rsma = rs.getMetaData();
		// The schema is named after the table of the first column, as reported by the driver.
		String beanName = rs.getMetaData().getTableName(1);
		Schema s = new Schema(beanName);
		//先把列弄进来/Schema
		for (int i = 1; i <= rsma.getColumnCount(); i++) {
			int type = rsma.getColumnType(i);
			// Names are lowercased and values are later read back by these lowercased names, which
			// relies on JDBC matching column labels without regard to case.
			String name = rsma.getColumnName(i).toLowerCase();
			int javatype = ColumnDef.convertDBType(type); //数据库类型转Java类型
			ColumnDef cd = new ColumnDef(name, javatype, false);
			s.addColumnDef(cd);
		} //所有列都加完了
		TupleSet ts = new TupleSetImpl(s);
		while (rs.next()) {
			Tuple t = new TupleImpl(s);
			for (int i = 0; i < s.size(); i++) {
				String columnName = s.getColumnDef(i).name();
				Object obj = rs.getObject(columnName);
				// A SQL NULL leaves that slot of the tuple unset.
				if (obj != null) {
					//java.sql.Date之类的都是java.util.Date的子类，统一转成Calendar
					if (Date.class.isInstance(obj)) {
						Calendar cal = Calendar.getInstance();
						cal.setTime((Date) obj);
						t.set(i, cal);
					} else
						t.set(i, obj);
				}
			}
			ts.addTuple(t);
		}
		return ts;
	}

	/* (non-Javadoc)
	 * @see callazo.cmd.IConnectable#setConnection(java.sql.Connection)
	 */
	public void setConnection(Connection con) {
		iCon = con;

	}
}
