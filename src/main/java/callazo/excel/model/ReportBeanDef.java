/*
 * Describes one report bean: its name, data source name, query text and parameter list, plus a map
 * of unit-conversion settings by property and a map of filters. The processors read the query,
 * parameters and name to run it, and look up conversion settings per column.
 */
package callazo.excel.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportBeanDef {
	
	
	public static final String BEAN = "bean";
	
	public static final String QUERY = "query";
	
	public static final String DATASOURCE = "datasource";
	
	public static final String REFID = "refid";
	
	public static final String INPUT = "input";
	
	public static final String NAME = "name";
	
	public static final String UNIT = "unit";
	
	public static final String DATETYPE = "datetype";

	// 单位转化
	private Map unitConverts = null;

	// 过滤器
	private Map filters = null;

	// Bean名称
	private String name = null;

	// 数据源
	private String datasource = null;

	// Bean的执行语句
	private String query = null;

	// Bean的参数
	private List params = null;

	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getParams() {
		return params;
	}

	public void setParams(List params) {
		this.params = params;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}


	public ReportBeanDef() {
		unitConverts = new HashMap();
		filters = new HashMap();
	}

	/**
	 * Keys are lower-cased both here and in getUnitConvert, so property names match regardless of
	 * case; a second setting for the same name replaces the first.
	 */
	public void putConverter(String property, BeanUnitProperty bup) {
		unitConverts.put(property.toLowerCase(), bup);
	}

	/**
	 * 用propertyName查询对应的unitConverter
	 * 
	 * @param propertyName
	 * @return BeanUnitProperty类型。如返回为<code>null</code>，则表明此bean中的<code>property</code>不需要转换;
	 *         否则返回内容为BeanUnitProperty类的对象 <code>unitConvert</code>。
	 */

	public BeanUnitProperty getUnitConvert(String propertyName) {
		return (BeanUnitProperty) unitConverts.get(propertyName.toLowerCase());
	}

	/**
	 * 向过滤器Map中添加一个过滤器（HashMap实现）
	 * 
	 * @param f -
	 *            待添加的过滤器
	 * 
	 * @param keyColumn -
	 *            过滤器对应的关键列
	 */

	public void putFilter(Filter f, String keyColumn) {
		// Filter defines no equals or hashCode, so each Filter instance is a separate key; adding
		// the same instance again only replaces its key column.
		filters.put(f, keyColumn);
	}

	public Map getFilters() {
		return filters;
	}

}
