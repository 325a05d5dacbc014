/*
 * Stores one row as an array of values whose length is fixed from a schema at construction; the
 * constructor locks that schema so its column count can't change under the row. Values are read by
 * position or by name through the schema's name index. Before storing, set() checks the index, the
 * column's declared class and, for a nested Tuple or TupleSet, that its schema equals the column's
 * schema. Rows compare either by all values, recursing into nested rows and sets, or by chosen
 * columns. They render to indented XML-like text and clone by cloning nested tuples and
 * serializing other values.
 */
package callazo.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

public class TupleImpl implements Tuple {

    private static final String THIS = TupleImpl.class.getName();

    /**
     * Uses the value in column iNameIndex, which defaults to 0; a null value gives the fixed
     * label, and an out-of-range index throws from at().
     */
    public String getName() {
        Object obj = get(iNameIndex);
        return obj != null ? obj.toString() : "Generic Tuple";
    }

    public void setNameIndex(int index) {
        iNameIndex = index;
    }

    public TupleImpl(Schema s2) {
    	if(s2==null){
    		throw new RuntimeException("Schema is null");
    	}
        i_schema = s2;
        // After this, addColumnDef on the schema throws, so i_datalist stays exactly as long as
        // the column list.
        i_schema.setLocked(true);
        i_datalist = new Object[i_schema.size()];
    }

    public final Schema getSchema() {
        return i_schema;
    }

    public final boolean key(int i) {
        return i_schema.getColumnDef(i).isKey();
    }

    public final Object at(int i) {
        assertBounds(i);
        return i_datalist[i];
    }

    public final Object get(int i) {
        return at(i);
    }

    public Object get(String name) {
        // An unknown name gives -1, so get(String) then throws ArrayIndexOutOfBoundsException.
        int ndx = i_schema.index(name);
        return get(ndx);
    }

    public final int size() {
        return i_datalist.length;
    }


    /**
     * 比较对象值
     * @param t
     * @return
     */
    public boolean compareValues(Tuple t) {
        if(t == null){
            return false;
        }
        if (this == t)
          return true;

        Schema sm1 = getSchema();
        Schema sm2 = t.getSchema();

        // A different schema means unequal values, so the loop below can use the same index on
        // both rows.
        if(!sm1.compare(sm2)){
           return false;
        }

        int size = sm1.size();

        for(int i = 0; i < size; i++){

          ColumnDef cd = sm1.getColumnDef(i);
          int type = cd.type();

          Object obj1 = this.get(i);
          Object obj2 = t.get(i);

          // Two nulls match, and a null against a non-null is a mismatch; this also keeps equals()
          // below from running on null.
          if (obj1 == null && obj2 == null) {
            continue;
          }
          if (obj1 == null && obj2 != null) {
            return false;
          }
          if (obj2 == null && obj1 != null) {
            return false;
          }

          boolean result = false;

          // Nested rows and sets are compared through their own compareValues, so equality goes
          // down the whole tree.
          if (type == ColumnDef.TUPLE) {
            Tuple t1 = (Tuple) obj1;
            Tuple t2 = (Tuple) obj2;
            result = t1.compareValues(t2);
          }else if( type == ColumnDef.TUPLESET ) {
            TupleSet ts1 = (TupleSet) obj1;
            TupleSet ts2 = (TupleSet) obj2;
            result = ts1.compareValues(ts2);
          }
          else{
            result = obj1.equals(obj2);
          }
          if (!result) {
            return false;
          }
        }

        return true;

    }

    public final boolean set(int i, Object obj) {
        // An out-of-range index throws a RuntimeException here, unlike get(), which throws
        // ArrayIndexOutOfBoundsException.
        if (!iswithinBounds(i)) {
            StringBuffer msg = new StringBuffer(16);
            
            msg.append("无法找到Column : Tuple.set() failed for value = ");
            if(obj!=null){
            	 msg.append(", Object Type = ");
            	 msg.append(obj.getClass().getName());
            }
            throw new RuntimeException(msg.toString());
            
            
        }
        // A null value returns true without touching the slot, so set(0, "a") followed by set(0,
        // null) leaves "a" in column 0.
        if(obj == null){
          return true;
        }

        int type = i_schema.getColumnDef(i).type();

        Class cls = ColumnDef.typeToClass(type);

        // isInstance accepts subclasses and implementations of the class typeToClass returns; a
        // mismatch throws ClassCastException naming the value's class.
        if(!isSameClassOrChild(obj, cls)){
        	throw new ClassCastException(obj.getClass().getName());
        }

        // A nested row or set must also carry a schema that compares equal, by name, size and
        // columns, to the one the column definition holds.
        if (type == ColumnDef.TUPLE) {
            Tuple t = (Tuple) obj;
            boolean isSame = t.getSchema().compare(i_schema.getColumnDef(i).schema());
            if (!isSame) {
              StringBuffer msg = new StringBuffer(16);

              msg.append("column是Tuple类型。定义的schema "
        	    +"与参数对象的schema不同 ");
              throw new RuntimeException(msg.toString());
            }
        }
        else if (type == ColumnDef.TUPLESET) {
            TupleSet tt = (TupleSet)obj;
            boolean isSame = tt.getSchema().compare(i_schema.getColumnDef(i).schema());
            if (!isSame) {
              StringBuffer msg = new StringBuffer(16);
              msg.append("column是TupleSet类型。定义的schema ");
              msg.append("与参数对象的schema不同");
              throw new RuntimeException(msg.toString());
            }
        }
        // Stored only after every check has passed, so a failed set leaves the old value in place.
        i_datalist[i] = obj;
        return true;
    }

    private  boolean isSameClassOrChild(Object value,Class typeClass){
      return typeClass.isInstance(value);
    }

    public boolean set(String colname, Object obj){
		//get column index.
		int ndx = i_schema.index(colname);
		return set(ndx,obj);
    }

    public String toString() {
      return display("");
    }

    public String toXml(String indent) {
      return display(indent);
    }

    /**
     * Shared by toString() and toXml(): each column becomes a column element with name and type
     * attributes and a value element. TupleSet is tested before Tuple, nested values are indented
     * four spaces past the column element, and a null value leaves the value element empty.
     */
    private String display(String indent){
      String localIndent = indent+"  ";
      StringBuffer s = new StringBuffer("\n"+indent+"<row>\n");
      int cols = size();
      for(int i=0; i<cols; i++){
          ColumnDef cd = getSchema().getColumnDef(i);
          String name = cd.name();
          String type = cd.getTypeName();
          Object obj = at(i);
          s.append(localIndent+"<column name=\""+name+"\"");
          s.append(" type=\""+type+"\" >\n");
          s.append(localIndent).append("  ").append("<value>\n");

          String valueIndent = localIndent+"    ";

          if (obj instanceof TupleSet) {
            TupleSet table = (TupleSet) obj;
            s.append(table.toXml(valueIndent));
          }
          else if (obj instanceof Tuple) {
              Tuple tableRow = (Tuple) obj;
              s.append(tableRow.toXml(valueIndent));
          }
          else if (obj!=null) {
            s.append(valueIndent+obj.toString());
          }
          s.append("\n"+localIndent+"  </value>\n");
          s.append(localIndent+"</column>\n");
      }
      s.append(indent+"</row>");
      return s.toString();
    }

    public Enumeration enumeration() {
        return new RowEnumeration(this);
	}

	public Object clone() {
        // The copy shares this row's schema, which is already locked.
        TupleImpl tuple = new TupleImpl(i_schema);
     
        for (int i = 0; i < size(); i++) {
          int type = i_schema.getColumnDef(i).type();
          Object col = at(i);
    	  if(col!=null){
    		  // Nested rows are copied through their own clone; other non-null values go through
    		  // copyObj, and null slots stay null.
    		  if(type == ColumnDef.TUPLE){
    			  	Tuple t1 = (Tuple)col;
    			  	tuple.set(i, t1.clone());
    		  }else{
    			  tuple.set(i,copyObj(col));
    		  }
    		  
    	  }
        }
        // The name index and the visible and enabled flags are copied, but the default flag is
        // not, so a copy of a default tuple reports isDefault() as false.
        tuple.setNameIndex(this.iNameIndex);
        tuple.setEnabled(this.iEnabled);
        tuple.setVisible(this.iVisible);
        
        return tuple;
    }

    /**
     * Whether the object is null
     * @param i int
     * @return boolean
     */
    public boolean isnull(int i) {
     assertBounds(i);

     if (i_datalist[i] == null) {
     return true;
      }
      else {
       return false;
       }
    }

    // 通过序列化做深拷贝，失败时按Byte[] 逐个复制
    private Object copyObj(Object value){
      Object theCopy=null;
      try{
      ByteArrayOutputStream baos=new ByteArrayOutputStream();
      // A round trip through Java serialization: writing the value to bytes and reading them back
      // yields a new object graph built from the value's serialized state.
      ObjectOutputStream oos=new ObjectOutputStream(baos);
      oos.writeObject(value);
      byte[] objAsBytes=baos.toByteArray();
      baos.close();
      oos.close();

      ByteArrayInputStream bais=new ByteArrayInputStream(objAsBytes);
      ObjectInputStream ois=new ObjectInputStream(bais);
      theCopy=ois.readObject();
      bais.close();
      ois.close();

      }catch(Exception e){
        e.printStackTrace();
        Byte[] byteArrayObj =(Byte[])value;
        Byte[] byteArray  =new Byte[byteArrayObj.length];
    	for (int i=0;i<byteArrayObj.length;i++){
    	  byteArray[i]=new Byte(byteArrayObj[i].byteValue());
      }
      theCopy = byteArray;
    }
    return theCopy;
    }

    protected boolean iswithinBounds(int i) {
        // Valid positions run from 0 to length - 1; for a three-column row, that is 0 to 2.
        if (i < 0 || i > i_datalist.length -1 )
            return false;
        else
            return true;
    }

    protected void assertBounds(int i) {
        if (i < 0 || i > i_datalist.length -1)
            throw new ArrayIndexOutOfBoundsException("The index " + i + " is out of bounds.");
    }

	/**
	 * Compares this tuple with t2. This method only compare some indicies
	 * specify by the parameter
	 */
	public final boolean compare(Tuple t2, int[] indicies){
		// Only the columns listed in indicies are compared, using equals on this tuple's value (two
		// nulls are equal); an empty array gives true. Unequal schemas throw IllegalArgumentException.
		if(t2 == null){
			return false;
		}
		if (this == t2)
			return true;

		if (getSchema().compare(t2.getSchema()) == false)
			throw new IllegalArgumentException("Invalid tuple comparison");

		for (int i = 0; i < indicies.length; i++) {
			int ndx = indicies[i];
			Object v = at(ndx);
			// Null-aware equality, where two nulls count as a match; an index outside the row
			// makes at() throw.
			if ((v == null ? t2.at(ndx) == null : v.equals(t2.at(ndx))) == false)
				return false;
		}
		return true;

	}
    private Object[] i_datalist  = null;
    private Schema   i_schema    = null;

    /**
     * The column whose value getName() shows; 0 picks the first column.
     */
    private int      iNameIndex = 0;

	public int index(String colName) {
		return i_schema.index(colName);
	}

	private boolean iVisible = true;
    private boolean iEnabled = true;

    public boolean isVisible() {
		return this.iVisible;
	}

	public boolean isEnabled() {
		return this.iEnabled;
	}

	public void setEnabled(boolean enabled) {
		this.iEnabled = enabled;
	}

	public void setVisible(boolean visible) {
		this.iVisible = visible;
	}
    /**
     *
     * @param s Schema
     * @return Tuple
     * 用指定Schema 生成一组缺省对象的Tuple
     */
    public static Tuple getTupleWithDefaultValue(Schema s){
    	Tuple t = new TupleImpl (s);
    	for(int i=0;i<s.size();i++){
    		ColumnDef cd =  s.getColumnDef(i);
    		// Each column gets its definition's default object; set() still checks the class, and
    		// a null default leaves the slot null.
    		Object obj = cd.getDefaultObject();
    		t.set(i,obj);
    	}
    	t.setIsDefault(true);
    	return t;
    }

	private boolean defaultTuple = false;

	public void setIsDefault(boolean isDefault) {
        defaultTuple = isDefault;
    }

    public boolean isDefault(){
        return defaultTuple;
    }
    
    
}
