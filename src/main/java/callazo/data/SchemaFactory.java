package callazo.data;

import java.sql.ResultSetMetaData;

/**
 * 方便的创建schema
 * 
 * 
 */
public class SchemaFactory {
	public static Schema createSchema(ResultSetMetaData rsma){
		return null;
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
