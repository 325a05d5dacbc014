/*
 * Produces a report file from a template: the constructor parses the data source document, and
 * doIt fetches every bean's rows and hands them to ExcelTransformer. For each bean in the report
 * definition it finds the data source by name and loads that source's processor class by name. It
 * configures a fresh instance with the source, the bean and the matching input tuple, then stores
 * the returned list under the bean name.
 */
package callazo.excel.processor;

import cn.sud.datasource.DatasourceDocument;
import cn.sud.datasource.DsType;
import cn.sud.datasource.ProcessorType;
import cn.sud.reportDef.BeanType;
import cn.sud.reportDef.ReportDefDocument;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.xmlbeans.XmlException;

import callazo.data.Tuple;
import callazo.excel.ReportRegistry;
import callazo.excel.engine.ExcelTransformer;

/**
 * <p>
 *   在最底层处理过程中，使用Tuple对象作为主要数据结构存取数据
 * </p>
 * 
 */
public class ReportManagerTupleImpl {
	
	private String dsFile = null;
	
	private DatasourceDocument datasources = null;
	
	private String templateFileName =null;
	
	private String resultFileName = null;

	public ReportManagerTupleImpl(String dsFile, String templateFileName, String resultFileName) throws IOException,
			XmlException{
		this.setDsFile(dsFile);
		this.templateFileName = templateFileName;
		this.resultFileName = resultFileName;

	}

	public void setDsFile(String dsFile) throws IOException,
			XmlException {
		this.dsFile = dsFile;
		File f = new File(dsFile);
		// Parsing happens here, so a bad path or document already fails in the constructor with
		// IOException or XmlException.
		this.datasources = DatasourceDocument.Factory.parse(f);
	}
	
	/**
	 * Returns the first data source whose name matches exactly, or null, which doIt turns into a
	 * ProcessorException.
	 */
	private DsType getDataType(String dsName){
		DsType[] types = this.datasources.getDatasource().getDsArray();
		for (int i = 0; i < types.length; i++) {
			DsType type = types[i];
			if(type.getName().equals(dsName)){
				return type;
			}
		}
		return null;
	}
	
	public void doIt(File reportDefFile, Tuple[] input)
			throws IOException, XmlException, ClassNotFoundException,
			InstantiationException, IllegalAccessException, ProcessorException {
		HashMap map = new HashMap();
		
		
		ReportDefDocument pdd = ReportRegistry.instance().getReportDef(reportDefFile);

		BeanType[] bt = pdd.getReportDef().getBeanArray();

		for (int i = 0; i < bt.length; i++) {
			BeanType bean = bt[i];
			String dsName = bean.getDatasource();
			DsType ds = this.getDataType(dsName);
			if (ds == null) {
				throw new ProcessorException("数据源 " + dsName + " 在数据源文件中不存在");
			}
			ProcessorType processor = ds.getProcessor();
			String className = processor.getClass1();

			Class c = Class.forName(className);

			Object obj = c.newInstance();
			IDataProcessor dp = (IDataProcessor) obj;
			dp.setDataSource(ds);
			dp.setDef(bean);
			
			Tuple t = this.findRightTuple(bean.getName(), input);
			
			dp.setParameters(t);
			

			List l = dp.getBeanData();
			// Beans sharing a name overwrite each other's entry, leaving the last one's rows.
			map.put(bean.getName(), l);

		}

		ExcelTransformer transformer = new ExcelTransformer();

		// Transform failures are printed and rethrown, so doIt only returns once the result file
		// is written.
		try {
			transformer.transformXLS(this.templateFileName, map, this.resultFileName);

		} catch (Exception e) {

			e.printStackTrace();
			throw new ProcessorException("生成报表时发生异常", e);

		}

	}

	/**
	 * Picks the first input tuple whose schema name equals the bean name; it returns null when
	 * none matches, and that null is passed on to setParameters.
	 */
	private Tuple findRightTuple(String beanName, Tuple[] inputs){
		for (int i = 0; i < inputs.length; i++) {
			Tuple tuple = inputs[i];
			if(tuple.getSchema().name().equals(beanName)){
				return tuple;
			}
		}
		return null;
	}
}
