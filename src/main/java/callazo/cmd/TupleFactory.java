/*
 * Builds tuples from text models and provides string-to-type conversion helpers used by other
 * commands. For each model, every column's string value is converted to its declared type and set
 * on a new tuple for the model's schema. The tuple is stored in the global variable map under the
 * model's name, replacing any earlier value. convertRegularValue and striptDot turn strings into
 * wrapper objects by type name.
 */
package callazo.cmd;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import callazo.data.ColumnDef;
import callazo.data.Schema;
import callazo.data.Tuple;
import callazo.data.TupleImpl;
import callazo.model.TextTupleModel;
import callazo.util.Debug;

/**
 * 负责创建Tuple的类 <br>
 */
public class TupleFactory extends AbstractCommand {

	/**
	 * 负责创建Tuple的方法 <br>
	 */
	public boolean execute() throws CommandExecutionException {
		List txtModels = iModel.getTupleTextModels();
		Iterator iter = txtModels.iterator();
		while (iter.hasNext()) {
			TextTupleModel ttm = (TextTupleModel) iter.next();
			String schemaName = ttm.getSchemaName();
			if (schemaName == null)
				schemaName = System.currentTimeMillis() + "";
			String tupleName = ttm.getName();
			Schema s = ttm.getSchema();
			Map columMap = ttm.getColumnMaps(); //拿到每个列的数据类型和值
			Tuple t = new TupleImpl(s);
			Iterator iterator = columMap.keySet().iterator();
			while (iterator.hasNext()) {
				ColumnDef cd = (ColumnDef) iterator.next();
				String columnName = cd.name();
				String value = (String) columMap.get(cd);
				Object obj = getObject(value, cd.getTypeName());
				t.set(columnName, obj);
			}

			//将创建的Tuple放入GlobalTempVar Map中去
			iGlobalTempVars.put(tupleName, t);
			logMsg("创建Tuple运行成功", "info", t.toString(), null, null);
		}
		Debug.println(this.getClass().getName());
		return true;
	}

	public static Object convertRegularValue(String columnType, String value) {
		Object result = null;
		// Whole-number types first drop the fractional part with striptDot, truncating rather than
		// rounding, so "12.9" as integer becomes 12, while double and float parse the full string;
		// unknown type names return the string unchanged, and an empty value for character throws.
		if (columnType.equals("double")) {
			result = new Double(value);
		} else if (columnType.equals("integer")) {
			value = striptDot(value);
			result = new Integer(value);
		} else if (columnType.equals("bigdecimal")) {
			value = striptDot(value);
			result = new BigDecimal(value);
		} else if (columnType.equals("long")) {
			value = striptDot(value);
			result = new Long(value);
		} else if (columnType.equals("float")) {
			result = new Float(value);
		} else if (columnType.equals("short")) {
			value = striptDot(value);
			result = new Short(value);
		} else if (columnType.equals("byte")) {
			value = striptDot(value);
			result = new Byte(value);
		} else if (columnType.equals("string")) {
			result = value;
		} else if (columnType.equals("character")) {
			result = new Character(value.charAt(0));
		} else {
			//这种情况暂时不管
			result = value;
		}
		return result;
	}

	/**
	 * 去掉.的方法 <br>
	 * 有.时取.之前的部分；.在开头时取.之后的部分
	 * 
	 * @param input
	 */
	public static String striptDot(String input) {
		// Only the first dot counts: "3.14" gives "3", ".5" gives "5", and "1.2.3" gives "1".
		int index = input.indexOf(".");
		if (index > 0)
			return input.substring(0, index);
		else if (index == 0)
			return input.substring(1, input.length());
		else
			return input;
	}

}
