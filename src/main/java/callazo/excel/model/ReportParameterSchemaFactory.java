/*
 * Builds parameter schemas: one fixed, locked schema pairing a bean name with a parameter tuple,
 * and, for each bean definition, a schema with one column per declared input.
 */
package callazo.excel.model;

import cn.sud.reportDef.BeanType;
import cn.sud.reportDef.InputType;

import callazo.data.ColumnDef;
import callazo.data.Schema;

public class ReportParameterSchemaFactory {

	public static Schema s_paramTS_schema=null;
	
	 static{
		 ColumnDef beanCol=new ColumnDef("BeanName", ColumnDef.STRING, true);
		 ColumnDef params=new ColumnDef("ParameterTuple", ColumnDef.TUPLE, false);
		  s_paramTS_schema=new Schema("callazo.excel.ReportParameterSchemaFactory.s_paramTS_schema");
		  s_paramTS_schema.addColumnDef(beanCol);
		  s_paramTS_schema.addColumnDef(params);
		  s_paramTS_schema.setLocked(true);
	  }
	public ReportParameterSchemaFactory() {
	}
	
	public static Schema getReportParameterSchema(BeanType beantype)
	{
		// The schema takes the bean's name, which ReportManagerTupleImpl later compares with bean
		// names to pick each bean's input tuple; columns follow input order and are named by the
		// parameter description.
		Schema s=new Schema(beantype.getName()); 
		InputType[] it=beantype.getInputArray();
		for(int i=0;i<it.length;i++)
		{
			InputType input=it[i];
			String description=input.getParam().getDesc();
			String dataType=input.getParam().getType();
			ColumnDef cd=new ColumnDef(description, dataType, false);
			s.addColumnDef(cd);
		}
		return s;
	}

}
