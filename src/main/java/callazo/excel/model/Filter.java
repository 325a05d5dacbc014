/*
 * Gathers, for one filter, the key values found in the tuples of several beans and keeps them in a
 * sorted set. Callers first fill getDataBeanMap with entries mapping a bean name to its key
 * column. They then call formatFilterData with a map from bean name to tuple list. For an outer
 * join it stores every key it saw; otherwise it stores only the keys that all listed beans share.
 */
package callazo.excel.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import callazo.data.Tuple;

public class Filter {

	public static final String TYPE = "type";
	public static final String KEY_COLUMN = "key_column";
	public static final String DATABEAN = "databean";
	public static final String BEAN = "bean";
	public static final String FILTER = "filter";
	public static final String ID = "id";
	public static final String SQL_OPERATION = "sql_operation";
	public static final String OUTER_JOIN = "outer_join";
	public static final String INNER_JOIN = "inner_join";
	public static final String REFNAME = "refname";
	public static final String TARGETBEANS = "targetbeans";

	public static final String FILTER_METHOD = "filter_method";
	public static final String INSERT = "insert";
	public static final String MATCH = "match";

	public static final String LONG = "long";
	public static final String DOUBLE = "double";
	public static final String STRING = "string";

	/**
	 * A TreeSet by default, so stored keys must be mutually comparable and come back sorted; keys
	 * from earlier formatFilterData calls are kept.
	 */
	private Set iData = null;
	private String id = null;
	private String filterMethod = null;
	private String sql_operation = null;
	private Map databeanList = null;
	String datatype = null;
	private List include_BeanList = null;

	public Filter() {
		include_BeanList = new ArrayList();
		databeanList = new HashMap();
		iData = new TreeSet();
	}

	public Filter(String id, String method, String sql_operation, String datatype) {
		this();
		this.id = id;
		this.filterMethod = method;
		this.sql_operation = sql_operation;
		this.datatype = datatype;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSql_operation() {
		return sql_operation;
	}

	public void setSql_operation(String sql_operation) {
		this.sql_operation = sql_operation;
	}

	public String getFilterMethod() {
		return filterMethod;
	}

	public void setFilterMethod(String method) {
		this.filterMethod = method;
	}

	public Map getDataBeanMap() {
		return databeanList;
	}

	public Set getFilterData() {
		return iData;
	}

	public void setFilterData(Set data) {
		iData = data;
	}

	public void formatFilterData(Map beanMap) {
		int size = databeanList.size();
		// Maps each key value to an int array with one slot per listed bean, set to 1 when that
		// bean holds the key; slot order is the HashMap iteration order, fixed for this call.
		Map tempMap = new HashMap();
		Set set = databeanList.keySet();
		// 记录是第几个bean，从零开始
		int beanIndex = 0;

		for (Iterator iter = set.iterator(); iter.hasNext();) {
			String beanName = (String) iter.next();
			String keyColumn = (String) databeanList.get(beanName);

			// 若此bean不存在于模型中，则忽略（也将占据一个beanIndex）
			if (!beanMap.containsKey(beanName)) {
				beanIndex++;
				continue;
			}

			List tupleList = (List) beanMap.get(beanName);

			for (int i = 0; i < tupleList.size(); i++) {
				Tuple t = (Tuple) tupleList.get(i);
				int indexOfKey = -1;
				
				// Tuples flagged as default never contribute a key.
				if (t.isDefault()) {
					continue;
				}

				if ((indexOfKey = t.index(beanName + "." + keyColumn)) >= 0) {
					Object obj = t.get(indexOfKey);
					Object value = tempMap.get(obj);
					if (value != null) {
						int[] appeared = (int[]) value;
						// The slot is set, not incremented, so a key repeated within one bean
						// still counts once.
						appeared[beanIndex] = 1;
					} else {
						int[] appeared = new int[size];
						appeared[beanIndex] = 1;
						tempMap.put(obj, appeared);
					}
				}
			}
			beanIndex++;
		}
		
		// Example with beans A and B: A holds keys 1 and 2, B holds 2 and 3, giving 1→[1,0],
		// 2→[1,1], 3→[0,1]; outer_join stores 1, 2 and 3, any other operation stores only 2.
		if(sql_operation.equals(OUTER_JOIN)){
			Iterator iter = tempMap.keySet().iterator();
			while (iter.hasNext()) {
				Object element = iter.next();
				iData.add(element);
			}
		}else {
			Set tempKeySet = tempMap.keySet();
			for (Iterator iter = tempKeySet.iterator(); iter.hasNext();) {
				Object element = iter.next();
				int[] append = (int[])tempMap.get(element);
				if(isAllMatch(append, size)){
					iData.add(element);
				}
			}
		}
		

	}

	/**
	 * Sums the flags and compares the total with the bean count, so it is true only when every
	 * listed bean holds the key; a listed bean absent from beanMap keeps its slot at 0, so then no
	 * key passes.
	 */
	private boolean isAllMatch(int[] append, int size) {
		int temp = 0;
		for (int i = 0; i < append.length; i++) {
			temp += append[i];
		}
		if(temp == size) return true;
		else return false;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

}
