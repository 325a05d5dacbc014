/*
 * ReportManagerTupleImpl configures each processor through setDataSource, setDef and
 * setParameters, then calls getBeanData for that bean's rows.
 */
package callazo.excel.processor;

import cn.sud.datasource.DsType;

import java.util.List;

public interface IDataProcessor {

	public List getBeanData() throws ProcessorException;

	public void setDef(Object def);

	public void setParameters(Object param);
	
	public void setDataSource(DsType ds);

}
