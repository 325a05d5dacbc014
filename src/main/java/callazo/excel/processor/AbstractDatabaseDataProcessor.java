package callazo.excel.processor;

import cn.sud.datasource.DsType;
import cn.sud.datasource.PropertiesType;
import cn.sud.datasource.PropertyType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import callazo.excel.model.BeanUnitProperty;
import callazo.excel.model.ReportBeanDef;

/**
 * Base for JDBC-backed processors. It holds the connection, the data source and the bean
 * definition.
 */
public abstract class AbstractDatabaseDataProcessor implements IDataProcessor {

	/**
	 * 数据库连接
	 */

	protected Connection con = null;

	/**
	 * 是否需要关闭数据库连接
	 * <p>
	 * 在生成多个Bean的报表时，对于同一个数据源的多个Bean，使用同一个连接；
	 * </p>
	 */

	protected boolean ifCloseNeed = true;

	/**
	 * 用于存储数据源的信息
	 */

	protected DsType iSource = null;

	/**
	 * 用于存储BeanDef的信息
	 */

	protected ReportBeanDef iBean = null;

	/**
	 * 根据数据源属性创建数据库连接
	 * 
	 * @param p
	 *            数据源属性，必须包含url和driver，其余属性作为连接参数
	 * @return 数据连接
	 */

	public Connection getConnection(PropertiesType p)
			throws ClassNotFoundException, SQLException {
		// "url" and "driver" are matched case-insensitively. Every other property is passed to the
		// driver as a connection property.
		PropertyType[] types = p.getPropertyArray();
		Properties map = new Properties();
		String url = null;
		String driverName = null;

		for (int i = 0; i < types.length; i++) {
			PropertyType type = types[i];
			String pName = type.getName();
			String pValue = type.getValue();
			if (pName.equalsIgnoreCase("url")) {
				url = pValue;
			} else if (pName.equalsIgnoreCase("driver")) {
				driverName = pValue;
			} else {
				map.put(pName, pValue);
			}
		}

		// Loads the driver class so older drivers register themselves with DriverManager before
		// the connection is requested.
		Class.forName(driverName);
		Connection con = DriverManager.getConnection(url, map);
		return con;
	}
	
	public Connection getConnection(){
		return this.con;
	}
	public void setConnection(Connection con){
		this.con = con;
	}

	public boolean isIfCloseNeed() {
		return ifCloseNeed;
	}

	public void setIfCloseNeed(boolean ifCloseNeed) {
		this.ifCloseNeed = ifCloseNeed;
	}

	/**
	 * 将查询语句的一些字符实体替换为对应字符
	 * 
	 * @param query
	 *            源查询语句
	 * @return 转义完毕的查询语句
	 * 
	 */

	public String escape(String query) {
		// Only &gt; and &lt; are unescaped; any other entity stays as written.
		String newQuery = query.replaceAll("&gt;", ">");
		String result = newQuery.replaceAll("&lt;", "<");
		return result;
	}

	/**
	 * def must be a ReportBeanDef, otherwise a ClassCastException is thrown.
	 */
	public void setDef(Object def) {
		this.iBean = (ReportBeanDef) def;

	}

	public void setParameters(Object param) {

	}

	public void setDataSource(DsType ds) {
		this.iSource = ds;

	}

	/**
	 * Throws ProcessorException when the class cannot be found or instantiated, after printing the
	 * stack trace.
	 */
	private ConverUnit getUnit(String className) throws ProcessorException {
		ConverUnit unitObj = null;
		try {
			Class unitClass = Class.forName(className);
			unitObj = (ConverUnit) unitClass.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new ProcessorException("单位转换类无法找到: " + className, e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new ProcessorException("单位转换类无法创建: " + className, e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new ProcessorException("单位转换类无法创建: " + className, e);
		}

		return unitObj;

	}

	/**
	 * The bean's convertor name is matched exactly against the data source property names; that
	 * property's value is the class to load. Returns null when either is absent, and throws when
	 * the class cannot be loaded. A new instance is created on every call.
	 */
	protected ConverUnit getConverUnit(String colname) throws ProcessorException {
		BeanUnitProperty bup = iBean.getUnitConvert(colname);
		if (bup == null) {
			return null;
		}
		String convertor = bup.getConvertor();
		PropertyType[] types = iSource.getProperties().getPropertyArray();
		String convertClass = null;
		for (int i = 0; i < types.length; i++) {
			PropertyType type = types[i];
			String name = type.getName();
			if (name.equals(convertor)) {
				convertClass = type.getValue();
				break;
			}

		}
		if (convertClass == null) {
			return null;
		}

		ConverUnit conUnit = getUnit(convertClass);
		return conUnit;

	}
}
