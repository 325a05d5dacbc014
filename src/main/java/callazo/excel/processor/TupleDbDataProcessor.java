/*
 * Runs the bean's query over JDBC and turns each result row into a Tuple whose Schema is built
 * from the result set's column metadata, with every column named "beanName.label". Columns for
 * which getConverUnit returns a converter are read as doubles and passed through it with the
 * bean's in id, out id and type, while date values become Calendar objects. When the query yields
 * no rows, one tuple of default values takes their place, so callers still get a row. The
 * connection is the inherited con field, or one opened from the source properties, and getDefault
 * maps SQL type codes to default values.
 */
package callazo.excel.processor;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callazo.data.ColumnDef;
import callazo.data.Schema;
import callazo.data.Tuple;
import callazo.data.TupleImpl;
import callazo.excel.model.BeanUnitProperty;
import callazo.excel.model.ParamDef;

public class TupleDbDataProcessor extends  AbstractDatabaseDataProcessor{
    public TupleDbDataProcessor() {
    }
    
    /**
     * Returns Tuple objects in result-set order; on success the list holds at least one entry,
     * because an empty result is replaced by a default tuple. Any SQLException while querying or
     * closing is rethrown as ProcessorException.
     */
    public List getBeanData() throws ProcessorException{
  
        List list = new ArrayList();
        try{
          // A connection that is already set belongs to the caller, so ifCloseNeed is cleared and
          // the finally block leaves it open; a connection opened here is closed only if
          // ifCloseNeed is true at that point.
          if(con == null){
            con = getConnection(this.iSource.getProperties());
          }else{
            this.setIfCloseNeed(false);
          }
        }catch(java.lang.ClassNotFoundException e1){
          e1.printStackTrace();
          throw new ProcessorException("创建数据库连接时发生异常:JDBC 驱动无法找到",e1);
        }catch(java.sql.SQLException e1){
          e1.printStackTrace();
          throw new ProcessorException("创建数据库连接时发生异常:无法创建Connection对象",e1);
        }
        PreparedStatement ps = null;
        try{
          // Maps a lower-cased column label to its ConverUnit; it is filled while the schema is
          // built and read again for every row to choose between the converted path and the plain
          // path.
          Map convertMap = new HashMap();        
          String query = this.escape(this.iBean.getQuery());
          System.err.println(query);
          ps = con.prepareStatement(query);
          // Parameters are bound in list order, so the i-th ParamDef fills the (i+1)-th
          // placeholder; setObject leaves the SQL type to the driver.
          int size = this.iBean.getParams().size();
          for(int i=0;i<size;i++){
            ParamDef pd = (ParamDef)this.iBean.getParams().get(i);
            ps.setObject(i+1,pd.getValue());
          }
          ResultSet rs = ps.executeQuery();
          ResultSetMetaData rsma = rs.getMetaData();
          
          
          String beanName = this.iBean.getName();
          Schema s = new Schema(beanName);
          int realSize = 0;
          for(int i=1;i<= rsma.getColumnCount();i++){
            
            int type = rsma.getColumnType(i);
            // The label (the alias where the query gives one) is lower-cased so it matches the
            // keys of convertMap and the part after the dot in each ColumnDef name. Values are read
            // by position, so columns of the same name from a join keep their own values.
            String name = rsma.getColumnLabel(i).toLowerCase();
           
           
            //是否单位与转换相关
            //  对单位进行转换
            ConverUnit conv = this.getConverUnit(name);
            
            int javatype = 0;
            // Columns with a unit converter get type DOUBLE instead of the type mapped from the
            // database type, because their values are stored as Double.
            if(conv != null){
              convertMap.put(name,conv);
              javatype = ColumnDef.DOUBLE;
            }else{
              javatype = ColumnDef.convertDBType(type);            
            }
            
            // The bean name becomes a prefix, e.g. bean "sales" and label "amount" give
            // "sales.amount", which the row loop strips off again.
            ColumnDef cd = new ColumnDef(beanName +"." +name,javatype,false);    
            s.addColumnDef(cd);
          } 
          
          
          while(rs.next()){
            Tuple t = new TupleImpl(s);          
            // Schema column i matches result-set column i+1, because both loops walk the columns
            // in the same order.
            for(int i=0;i< s.size();i++){
                String columnName = s.getColumnDef(i).name();
                // The split is at the first dot, so "sales.amount" gives index 5 and dbColumnName
                // "amount", the same key that went into convertMap.
                int index = columnName.indexOf(".");
                String dbColumnName = columnName.substring(index+1,columnName.length());
                ConverUnit unit = (ConverUnit)convertMap.get(dbColumnName);
                if(unit != null){
                  // getDouble returns 0 for SQL NULL, so a null value in a converted column is
                  // converted as 0.
                  double data = rs.getDouble(i+1);
                  // The unit property is looked up again for each row by column name; it supplies
                  // the in id, out id and type that convUnit needs.
                  BeanUnitProperty unitProperty = this.iBean.getUnitConvert(dbColumnName);
                  
                  double newData = unit.convUnit(data,unitProperty.getIn_id(),unitProperty.getOut_id(),unitProperty.getType());
                  t.set(i,new Double(newData));
                }else{
                  Object obj = rs.getObject(i+1);                
                  // dates are held as Calendar, as SQLExecuter.loadTupleSet holds them
                  if(obj instanceof java.util.Date){
                    Calendar cal = Calendar.getInstance();
                    cal.setTime((java.util.Date)obj);
                    obj = cal;
                  }
                  t.set(i,obj);
                }            
            }                 
            list.add(t);          
          }
          // With zero rows the schema still exists from the metadata, so getTupleWithDefaultValue
          // can build one tuple covering every column.
          if(list.size() == 0){
            //取不到数据,需要提供默认数据
            list.add(TupleImpl.getTupleWithDefaultValue(s));  
          }
                    
        }catch(java.sql.SQLException e){
          e.printStackTrace();
          throw new ProcessorException("获取数据时发生SQL异常",e);
        }finally{
          // The statement is always closed, with its result set.
          if(ps != null){
            try{
              ps.close();
            }catch(java.sql.SQLException e){
              throw new ProcessorException("关闭Statement时发生SQL异常",e);
            }
          }
          if(ifCloseNeed){
            try{
                con.close();
            }catch(java.sql.SQLException e){
              throw new ProcessorException("关闭数据库连接时发生SQL异常",e);
            }
          }
        }
        return list;
    }
    
    /**
     * Maps a java.sql.Types code to a default object: zero of a numeric class for numeric types,
     * false for BIT and BOOLEAN, an empty String for VARCHAR, LONGVARCHAR, BLOB and CLOB, a space
     * Character for CHAR, and the current time for DATE, TIME and TIMESTAMP. Any code not listed,
     * e.g. Types.REAL, reaches the default branch and yields Double 0.0.
     */
    public static Object getDefault(int type){
      Object obj = null;
      switch(type) {
        /**
         * 对于普通列，缺省是取不到的，那么要用一个缺省值
         * 该方法用来获取对象的缺省值
         */
            case Types.BIT:
                //存储数据:false
                obj = new Boolean(false);
                  break;
            case Types.TINYINT:
                //存储数据:0
                obj = new Short((short)0);
                break;
            case Types.BIGINT:
                //存储数据:0
                  obj = new BigDecimal(0.0);                  
                break;
            case Types.LONGVARCHAR:
                //存储数据:""
                  obj = new String("");
                break;
            case Types.CHAR:
                //存储数据:' '
                obj = new Character(' ');
                break;
            case Types.NUMERIC:
                //存储数据:0
                obj = new BigDecimal(0.0);
                break;
            case Types.DECIMAL:
                //存储数据:0
                obj = new BigDecimal(0.0);
                break;
            case Types.INTEGER:
                //存储数据:0
               obj = new Integer(0);
                break;
            case Types.SMALLINT:
                //存储数据:0
                obj = new Short((short)0);
                break;
            case Types.FLOAT:
                //存储数据:0
                obj = new Float(0.0);
                break;
            case Types.DOUBLE:
                //存储数据:0
                obj = new Double(0.0);
                break;
            case Types.VARCHAR:
                //存储数据:""
                obj = new String("");
                break;
          case Types.BOOLEAN:
            //存储数据:false
            obj = new Boolean(false);
            break;
            case Types.DATE:
                //存储数据new java.sql.Date()
                obj = new java.sql.Date(System.currentTimeMillis());
                break;
            case Types.TIME:
                //数据   new java.sql.Date()
                obj = new java.sql.Date(System.currentTimeMillis());
                break;
            case Types.TIMESTAMP:
                //存储数据   new Timestamp()
                obj = new Timestamp(System.currentTimeMillis());
                break;
            case Types.BLOB:
                //存储数据:""
                obj = new String("");
                break;
            case Types.CLOB:
                //存储数据:""
                obj = new String("");
                break;
          default:
              obj = new Double(0.0);
              break;
        }
        return obj;
    }
    
}
