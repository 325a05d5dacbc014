package callazo.data;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 方便的创建schema
 * 
 * 
 */
public class SchemaFactory {
	/**
	 * A schema named after the table of the first column, one column per result column, as
	 * SQLExecuter.loadTupleSet builds it: name lower-cased, type through ColumnDef.convertDBType.
	 */
	public static Schema createSchema(ResultSetMetaData rsma) throws SQLException{
		Schema s = new Schema(rsma.getTableName(1));
		for(int i=1;i<=rsma.getColumnCount();i++){
			String name = rsma.getColumnName(i).toLowerCase();
			s.addColumnDef(new ColumnDef(name, ColumnDef.convertDBType(rsma.getColumnType(i)), false));
		}
		return s;
	}
	public static Schema createSchema(SchemaProvider d, String key) {
		return d.getSchema(key);
	}
	
	/**
	 * Columns are added in array order. A repeated column name throws from addColumnDef.
	 */
	public static Schema createSchema(ColumnDef [] def,String name){
		Schema s = new Schema(name);
		for(int i=0;i<def.length;i++){
			ColumnDef def2 = def[i];
			s.addColumnDef(def2);
		}
		return s;
	}
}
