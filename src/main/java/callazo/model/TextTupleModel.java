/*
 * Holds one tuple described as text: column values keyed by ColumnDef, plus the tuple's name,
 * reference, table name, schema name, an attached SQLModel and a tupleset flag. The private
 * getSchema creates the Schema object once, lazily, and reuses it afterwards. addColumnInfo
 * registers each new column in that schema and also records its value in the column map, so the
 * schema and the map grow together.
 */
package callazo.model;

import java.util.HashMap;
import java.util.Map;

import callazo.data.ColumnDef;
import callazo.data.Schema;

public class TextTupleModel implements ISQLable {
  public static final String TRUE = "true";
  public static final String FALSE = "false";
  private String iSchemaName = null;
  private Map iColumnMap = null; // key is columnDefObject, value is string value
  private String iTupleRef = null;
  private String iTupleName = null;
  private String iTableName = null;
  private SQLModel iSQL = null;

  public final static String IS_TUPLESET = "is_tupleset";
  //是否需要组装tupleset
  private String isTupleSet = null; //default: null or true, false
  
  private Schema iSchema = null;

  public TextTupleModel(String name, String schemaName, String tupleRef,String tableName) {
    iTupleName = name;
    iSchemaName = schemaName;
    iTupleRef = tupleRef;
    iTableName = tableName;
    iColumnMap = new HashMap();
    // Creating the schema here, in the constructor, means the public getSchema and addColumnInfo
    // always find an existing schema.
    getSchema(iSchemaName);
  }
  private Schema getSchema(String name) {
    // Only the first call creates the schema. Later calls ignore the name argument and return the
    // same object.
    if(null == iSchema) {
      if(name == null) {
        // A missing schema name is replaced by the current time in milliseconds, converted to a
        // string.
        name = System.currentTimeMillis() + "";
      }
      iSchema = new Schema(name);
    }
    return iSchema;
  }
  
  /**
   * key is ColumnDef, value is columnValue(String)
   * @return
   */
  public Map getColumnMaps() {
    return iColumnMap;
  }
  
  public Schema getSchema() {
    return getSchema(iSchemaName);
  }
  public void setColumnMap(Map columnMap) {
    iColumnMap = columnMap;
  }
  public String getAvailableName() {
    // Falls back to the tuple reference when no name has been set.
    return iTupleName==null?iTupleRef:iTupleName;
  }
  public String getName() {
    return iTupleName;
  }
  public void setName(String name) {
    iTupleName = name;
  }
  public String getSchemaName() {
    return iSchemaName;
  }
  public void setSchemaName(String schemaName) {
    iSchemaName = schemaName;
    //set schema name
    Schema s = getSchema(schemaName);
    s.setName(schemaName);
  }
  public void addColumnInfo(String columnName, String columnValue,String columnType) {
    // Each call builds a new ColumnDef. Lookups through getColumnValue need a key that matches
    // this object under the map's equality.
    ColumnDef cd = new ColumnDef(columnName,columnType,false);
    getSchema().addColumnDef(cd);
    iColumnMap.put(cd,columnValue);
  }
  public String getColumnValue(ColumnDef key) {
    return (String)iColumnMap.get(key);
  }
  
  public SQLModel getSQL() {
    return this.iSQL;
  }
  public void setSQL(SQLModel sql) {
    this.iSQL = sql;
  }
  /**
   * Replaces the attached SQL instead of appending to it: the model keeps only the last SQLModel
   * passed.
   */
  public void addSql(SQLModel sql) {
    setSQL(sql);
  }
  public synchronized String getIsTupleSet() {
    return isTupleSet;
  }
  public synchronized void setIsTupleSet(String isTupleSet) {
    this.isTupleSet = isTupleSet;
  }
  public String getTableName() {
    return this.iTableName;
  }
  public void setTableName(String tableName) {
    this.iTableName = tableName;
  }
  public String getTupleRef() {
    return iTupleRef;
  }
  public void setTupleRef(String tupleRef) {
    this.iTupleRef = tupleRef;
  }
  
}
