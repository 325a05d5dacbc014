/*
 * Inserts stored tuples into database tables through the inherited connection. For each text model
 * the named tuple is taken from the global variable map. With a column map, only those columns are
 * inserted by name; otherwise every schema column is inserted by position. Both paths build a
 * parameterised insert and hand it to run, which binds values from the tuple by column name and
 * executes it. Only SQLException is wrapped.
 */
package callazo.cmd;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callazo.data.ColumnDef;
import callazo.data.Schema;
import callazo.data.Tuple;
import callazo.model.TextTupleModel;
import callazo.util.Debug;

/**
 * 负责保存Tuple的类 <br>
 */
public class TupleSaver extends SQLExecuter {
    /**
     * 保存Tuple的方法
     */
    public boolean execute() throws CommandExecutionException {
        List txtModels = iModel.getTupleTextModels();
        Iterator iter = txtModels.iterator();
        while (iter.hasNext()) {
            TextTupleModel ttm = (TextTupleModel) iter.next();
            String tupleName = ttm.getAvailableName();
            Object o = iGlobalTempVars.get(tupleName);
            if (o == null || !(o instanceof Tuple)) {
                throw new CommandExecutionException(this.getClass().getName() + " id :" + getID() + "  failed! 因为变量 " + tupleName
                        + "不存在或类型不对");
            }
            Tuple t = (Tuple) o;
            String tableName = ttm.getTableName();
            try {
                if (ttm.getColumnMaps().size() > 0) {
                    saveTupleWithColumns(t, tableName, ttm.getColumnMaps());
                } else {
                    saveTuple(t, tableName);
                }

            } catch (SQLException e) {
                throw new CommandExecutionException(this.getClass().getName() + " id :" + getID() + "  failed! " + e.getMessage(), e);
            }

        }

        Debug.println(this.getClass().getName());
        return true;
    }

    private void saveTuple(Tuple t, String tableName) throws SQLException {
        // Without a column list the placeholders must match the table's column count and order; a
        // three-column schema gives "insert into T values (?,?,?)".
        String sql = "insert into " + tableName + " values (";
        Schema s = t.getSchema();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.size(); i++) {
            if (i > 0)
                sb.append(",");
            sb.append("?");
        }
        sb.append(")");
        String fullSQL = sql + sb.toString();
        Debug.println(fullSQL);
        run(fullSQL, t, s);
    }

    private void saveTupleWithColumns(Tuple t, String tableName, Map columMap)
            throws SQLException {
        StringBuffer sqlsb = new StringBuffer();
        StringBuffer valuesb = new StringBuffer();
        sqlsb.append("insert into " + tableName + " (");
        valuesb.append(" values (");
        Set set = columMap.keySet();
        // The temporary schema records columns in the same iteration order as the SQL text, so run
        // binds each value to its matching placeholder; only the map's keys are used, and the
        // values come from the tuple.
        Schema s = new Schema("temp");
        int flag = 0;
        for (Iterator iter = set.iterator(); iter.hasNext();) {

            sqlsb.append(flag > 0 ? "," : "");
            valuesb.append(flag > 0 ? "," : "");
            ColumnDef element = (ColumnDef) iter.next();
            String columName = element.name();
            sqlsb.append(columName);
            valuesb.append("?");
            flag++;
            s.addColumnDef(element);
        }
        sqlsb.append(") ");
        valuesb.append(") ");
        String fullSQL = sqlsb.toString() + valuesb.toString();
        Debug.println(fullSQL);
        run(fullSQL, t, s);
    }

    private void run(String fullSQL, Tuple t, Schema s) throws SQLException {
        PreparedStatement ps = iCon.prepareStatement(fullSQL);
        try {
            // JDBC placeholders are 1-based, hence i + 1.
            for (int i = 0; i < s.size(); i++) {
                String columnName = s.getColumnDef(i).name();
                Object obj = t.get(columnName);
				String objstr = "";
				if (s.getColumnDef(i).getTypeName().equals("string")) {
					String value = (String)obj;
					obj = value;
				}else if (s.getColumnDef(i).getTypeName().equals("character")) {
					// Character values are bound as their one-character string, so the tuple must
					// hold a Character for this column or the cast throws.
					objstr = ((Character)obj).toString();
				}
        	
                Debug.println("object to be set in i [" + i + "] object value:" + obj);
                if (s.getColumnDef(i).getTypeName().equals("character"))
					ps.setObject(i + 1, objstr);
				else
					ps.setObject(i + 1, obj);
            }
            // The statement is closed in finally even when execution fails, and the success log is
            // written only after execution completes.
            ps.execute();
        } finally {
            ps.close();
        }
        logMsg("TupleSaver运行成功", "info", fullSQL, null, null);
    }
}
