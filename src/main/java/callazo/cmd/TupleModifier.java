/*
 * Updates tuples already held in the global variable map. For each text model the named tuple is
 * looked up and each mapped column is set to a new value; the command fails if the tuple is
 * missing or is not a Tuple.
 */
package callazo.cmd;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import callazo.data.ColumnDef;
import callazo.data.Tuple;
import callazo.model.TextTupleModel;
import callazo.util.Debug;

/**
 * 负责修改Tuple的类 <br>
 */
public class TupleModifier extends AbstractCommand {
	/**
	 * 修改Tuple的方法 <br>
	 */
	public boolean execute() throws CommandExecutionException {
		List txtModels = iModel.getTupleTextModels();
		Iterator iter = txtModels.iterator();
		while (iter.hasNext()) {
			TextTupleModel ttm = (TextTupleModel) iter.next();
			String tupleName = ttm.getAvailableName();
			Object o = iGlobalTempVars.get(tupleName);
			if (o == null || !(o instanceof Tuple)) {
				throw new CommandExecutionException(
						this.getClass().getName() + " id :" + getID()
								+ "  failed! 因为变量 " + tupleName + "不存在或类型不对");
			}
			Tuple t = (Tuple) o;
			Map columMap = ttm.getColumnMaps();
			Iterator iterator = columMap.keySet().iterator();
			while (iterator.hasNext()) {
				ColumnDef cd = (ColumnDef) iterator.next();
				String columnName = cd.name();
				String value = (String) columMap.get(cd);
				Object obj = getObject(value, cd.getTypeName());
				if(obj == null) //说明从全局变量中取得值为空
					throw new CommandExecutionException(
						this.getClass().getName() + " id :" + getID()
								+ "  failed! 因为从全局变量中取得值为空");
				
				// The value is converted twice, first by getObject and then by column type from
				// its toString; for example, a value whose text is "3.0" in an integer column
				// becomes 3.
				Object result = TupleFactory.convertRegularValue(cd
						.getTypeName(), obj.toString());
				t.set(columnName, result);
				logMsg("更新Tuple运行成功", "info", columnName, null, null);
			}
		}
		Debug.println(this.getClass().getName());
		return true;
	}
}
