/*
 * Keeps an ordered list of column definitions in a growable array, plus a map from column name to
 * position, so a column can be fetched by index or looked up by name. Columns are only ever
 * appended. Once the lock flag is set, adding a column or renaming throws, so a holder can keep
 * its value count matched to size(). Two schemas are compared by name, by size and by each column
 * in order, and a free-form map carries extra properties.
 */
package callazo.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述一组列(ColumnDef)的属性
 * 
 */
public final class Schema implements Serializable,Cloneable{
  public final static int DATE_BEAN_TYPE = 1;
  private int type = 0;
  private static final String THIS = Schema.class.getName();
  private static final int BLOCK_SIZE = 10;
  /**
   * Maps each non-null column name to its Integer position; index() reads it, and addColumnDef
   * uses it to reject duplicate names.
   */
  private HashMap i_NameToPosition = new HashMap();
  private ColumnDef i_children[] = new ColumnDef[BLOCK_SIZE];
  private int i_size = 0;
  private String iName = null;
  private boolean isLocked = false;
  private Map iExtProperties = null;

  private static final int MIN_INDEX = 0;

  public String name(){
    return iName;
  }

  /**
   *  构造一个 Schema
   * @param name schema 名称
   */
  public Schema(String name){
    this.iName = name;
    iExtProperties = new HashMap();
  }

  /**
   * 增加一个列
   * @param def 列
   */
  public void addColumnDef(ColumnDef def) {
    if(isLocked){
      throw new RuntimeException("这个Schema 已经被锁定，不能增加ColumnDef");
    }
    // The new column's position is the current count, so the first column added gets 0 and the
    // third gets 2.
    Integer myint = new Integer(i_size);
    String name = def.name();
    // A column with a null name is stored and counted but can't be found through index(String).
    if (name != null) {
      Object obj = i_NameToPosition.get(name);
      if (obj != null)
        throw new RuntimeException("Duplicate column name");
      i_NameToPosition.put(name, myint);
    }
    i_children[i_size] = def;
    i_size++;
    // Grows as soon as the array is full, so the next add always has a slot: adding the tenth
    // column makes i_size equal the length of 10, and the array grows to 20.
    if (i_size >= i_children.length) {
      ColumnDef[] newChildren = new ColumnDef[i_children.length+BLOCK_SIZE];
      System.arraycopy(i_children, 0, newChildren, 0, i_children.length);
      i_children = newChildren;
    }
  }

  /**
   * 返回列的数目
   * @return column 的数量
   */
  public final int size() {
    return i_size;
  }

  public ColumnDef getColumnDef(int index) {
    if (!isWithinBounds(index))
      throw new ArrayIndexOutOfBoundsException();
    return i_children[index];
  }

  private final boolean isWithinBounds(int index) {
    return (index >= MIN_INDEX && index < i_size);
  }

  public int index(String colName) {
    // Null names are never put in the map, so a null or unknown name returns -1.
    Integer indexObj = (Integer)i_NameToPosition.get(colName);
    if(indexObj == null){
      return -1;
    } else{
      return indexObj.intValue();
    }
  }

  /**
   * 比较两个schema是否相同
   * @param other Schema
   * @return boolean 是否相同
   */
  public boolean compare(Schema other){
    if(other==null){
      return false;
    }
    // Type, lock state and extension properties take no part in this comparison.
    if(other.size() !=  this.size()){
      return false;
    }
    //use java object comparsion function
    if(!iName.equals(other.name())){
      return false;
    }

    for(int i=0;i<other.size();i++){
      ColumnDef cd =other.getColumnDef(i);
      ColumnDef thisCD = this.getColumnDef(i);
      if(!thisCD.compare(cd)){
        return false;
      }
    }
    return true;
  }
  public String toXml(String indent) {
   String localIndent = indent+"  ";
   StringBuffer sb = new StringBuffer();
   sb.append(indent+"<schema>\n");
   sb.append(localIndent+"<name>"+iName+"</name>\n");
   for (int i = 0; i < i_size; i++) {
     ColumnDef cd  = i_children[i];
     sb.append(cd.toXml(localIndent));
     sb.append("\n");
   }
   sb.append(indent+"</schema>\n");
   return sb.toString();
 }

 public boolean isLocked() {
   return isLocked;
 }

 public void setLocked(boolean isLocked) {
   this.isLocked = isLocked;
 }

 public Object clone(){
   // The copy is unlocked and gets the same ColumnDef objects in the same order; type and
   // extension properties are not carried over.
   Schema s = new Schema(name());
   for(int i=0;i<i_size;i++){
     ColumnDef cd = i_children[i];
     s.addColumnDef(cd);
   }
   return s;
 }

 public void setName(String newName){
   if(!isLocked){
     iName = newName;
   }else{
     String msg = "这个Schema 已经被锁定，不能修改名称";
     throw new RuntimeException(msg);
   }
 }

 /**
  * 测试schema 是否定义有columName 列
  * @param columName 列名
  * @return boolean
  */
 public boolean hasColumn(String columName){
   for(int i=0;i<i_children.length;i++){
     ColumnDef cd = i_children[i];
     if(cd==null){
       continue;
     }
     if( columName != null && columName.equals(cd.name())){
       return true;
     }
   }
   return false;
 }

 public ColumnDef[] getColumnDefs(){
   // A new array exactly size() long, though its elements are the same ColumnDef objects.
   ColumnDef[] copy = new ColumnDef[i_size];
   if(i_size>0){
     System.arraycopy(i_children, 0, copy, 0, i_size);
   }
   return copy;
 }

public int getType() {
	return type;
}

public void setType(int type) {
	this.type = type;
}
public void addExtProp(String key, Object value) {
	// Extension properties can be changed even while the schema is locked.
	this.iExtProperties.put(key, value);

}
public Object getExtProp(String key) {
	return this.iExtProperties.get(key);
}



}
