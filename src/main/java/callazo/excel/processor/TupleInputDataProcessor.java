package callazo.excel.processor;

import cn.sud.reportDef.BeanType;

import java.util.ArrayList;

import callazo.data.Tuple;
import callazo.excel.model.ParamDef;
import callazo.excel.model.ReportBeanDef;

/**
 * Serves a bean of the XMLBeans report definition for ReportManagerTupleImpl. The bean becomes a
 * ReportBeanDef whose parameters are the input tuple's values in column order, and
 * TupleDbDataProcessor runs its query on them.
 */
public class TupleInputDataProcessor extends TupleDbDataProcessor {

	/**
	 * def must be a BeanType.
	 */
	public void setDef(Object def) {
		BeanType bean = (BeanType) def;
		ReportBeanDef beanDef = new ReportBeanDef();
		beanDef.setName(bean.getName());
		beanDef.setDatasource(bean.getDatasource());
		beanDef.setQuery(bean.getQuery());
		beanDef.setParams(new ArrayList());
		super.setDef(beanDef);
	}

	/**
	 * param is the input tuple named after the bean, or null when the bean has none; setDef must
	 * come first.
	 */
	public void setParameters(Object param) {
		Tuple t = (Tuple) param;
		for (int i = 0; t != null && i < t.size(); i++) {
			ParamDef pd = new ParamDef();
			pd.setId(i + 1);
			pd.setName(t.getSchema().getColumnDef(i).name());
			pd.setValue(t.get(i));
			iBean.getParams().add(pd);
		}
	}
}
