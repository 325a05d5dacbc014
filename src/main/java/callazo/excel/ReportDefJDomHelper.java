/*
 * Reads an XML report definition from a stream and turns it into parameter definitions, report
 * bean definitions and filters, with unit conversions attached to beans. The constructor parses
 * everything at once, so all getters reflect a fully loaded definition. Beans look up their
 * parameters by id, and units and filters are attached to beans by name, so parameters must be
 * parsed before beans, and beans before units and filters. Lookups are linear searches over the
 * shared lists.
 */
package callazo.excel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import callazo.excel.model.BeanUnitProperty;
import callazo.excel.model.Filter;
import callazo.excel.model.ParamDef;
import callazo.excel.model.ReportBeanDef;

/**
 * <p>描述: 解析报表定义文件</p>
 */
public class ReportDefJDomHelper {
	private List paramList = null;
	private List beanList = null;
	private List unitList = null;
	private List filterList = null;
	
	/**
	 * Taken from the root element's datetype attribute; null when that attribute is absent.
	 */
	private String dateType = null;	
	
	//YEAR表示显示数据类型是年数据
	public static final String YEAR = "year";
	
	public ReportDefJDomHelper(InputStream fileDef) throws Exception{
		paramList = new ArrayList();
		beanList = new ArrayList();
		unitList = new ArrayList();
		filterList = new ArrayList();
		// The lists must exist before load runs, because every process method appends to them or
		// searches them.
		load(fileDef);
	}
	
	private void load(InputStream fileDef) throws Exception{
		SAXBuilder builder = new SAXBuilder();
		// 不解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// The same flag is set for parameter entities, so the document is parsed without pulling
		// in external entity content.
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = builder.build(fileDef);
		Element root = doc.getRootElement();
		dateType = root.getAttributeValue("datetype");
		List paramEles = root.getChildren("param");
		List beanEles = root.getChildren("bean");
		List unitEls = root.getChildren("unit");
		List filterEls = root.getChildren("filter");
		
		// The order of these four loops matters: beans resolve param ids through
		// getParamDefObject, and units and filters can only attach to beans already in beanList.
		Iterator it = paramEles.iterator();
		while(it.hasNext()){
			Element ele = (Element)it.next();
			processParamDef(ele);
		}
		
		it = beanEles.iterator();
		while(it.hasNext()){
			Element ele = (Element)it.next();
			processBeansTag(ele);
		}
		
		it = unitEls.iterator();
		while(it.hasNext()){
			Element ele = (Element)it.next();
			processUnitTag(ele);
		}
		
		it = filterEls.iterator();
		while(it.hasNext()){
			Element ele = (Element)it.next();
			processFilter(ele);
		}
	}	
	
	/**
	 * 处理过滤器
	 * @param paramEle
	 */
	private void processFilter(Element paramEle){
		String id = paramEle.getAttributeValue("id");
		String sql_ope = paramEle.getAttributeValue("sql_operation");
		String method = paramEle.getAttributeValue("filter_method");
		String datatype = paramEle.getAttributeValue("type");
		Filter f = new Filter(id,method,sql_ope,datatype);
		
		List targetBeans = paramEle.getChildren("targetbeans");
		for(int i = 0;i<targetBeans.size();i++){
			Element targetBean = (Element)targetBeans.get(i);
			String keyColumn = targetBean.getAttributeValue("key_column");	
			String beanText = targetBean.getText();
			// The text "ALL" in any letter case attaches the filter to every bean parsed so far.
			// Otherwise it is a comma-separated name list; for example "sales,cost" attaches it to
			// the beans named sales and cost.
			if(beanText.equalsIgnoreCase("ALL")){
				addAllBeanFilter(f,keyColumn);	
			}else{
				makeBeanList(beanText,f,keyColumn);
			}
		}
		
		List dataBeans = paramEle.getChildren("databean");
		for(int i = 0;i<dataBeans.size();i++){
			Element dataBn = (Element)dataBeans.get(i);
			String key_column = dataBn.getAttributeValue("key_column");
			String beanName = dataBn.getAttributeValue("refname");
			// Every databean refname must begin with filter_bean, or loading aborts with a
			// RuntimeException.
			if(!beanName.startsWith("filter_bean")){
				throw new RuntimeException("Filter Bean 的名字必须用filter_bean开头，请修改您的xml配置文件!");
			}
			f.getDataBeanMap().put(beanName,key_column);
		}
			
		// The filter is kept even when no target bean matched.
		filterList.add(f);
	}
	
	
	/**
	 * 处理查询参数
	 * @param paramEle
	 */
	private void processParamDef(Element paramEle){
		ParamDef pd = new ParamDef();
		String idStr = paramEle.getAttributeValue("id");
		// A missing or non-numeric id makes parseInt throw NumberFormatException and aborts
		// loading.
		int id = Integer.parseInt(idStr);
		pd.setId(id);
		pd.setName(paramEle.getAttributeValue("name"));
		pd.setType(paramEle.getAttributeValue("type"));
		paramList.add(pd);
	}	
	
	
	private void processBeansTag(Element beanTag){
		ReportBeanDef beanDef = new ReportBeanDef();
		Element queryEle = beanTag.getChild("query");
		String query = queryEle.getText().trim();
		String name = beanTag.getAttributeValue("name");
		String datasource = beanTag.getAttributeValue("datasource");

		Element inputEle = beanTag.getChild("input");
		// Every child of input is read as a parameter reference, whatever its element name, and
		// keeps its document order.
		List params = inputEle.getChildren();
		List beanParams = new ArrayList();
		Iterator iter = params.iterator();
		while(iter.hasNext()){
			Element paraElement = (Element)iter.next();
			String idStr = paraElement.getAttributeValue("refid");
			int id = Integer.parseInt(idStr);
			// Throws a RuntimeException when the refid matches no param parsed earlier.
			ParamDef pd = getParamDefObject(id);
			beanParams.add(pd);
		}

		beanDef.setQuery(query);
		beanDef.setDatasource(datasource);
		beanDef.setName(name);
		beanDef.setParams(beanParams);
		beanList.add(beanDef);
	}

	private void processUnitTag(Element unitElm){
		String property = unitElm.getAttributeValue("property");
		String in_idStr = unitElm.getAttributeValue("in_id");
		String out_idStr = unitElm.getAttributeValue("out_id");
		// Both ids are required numeric attributes; a missing or non-numeric value throws
		// NumberFormatException.
		long in_id = Long.parseLong(in_idStr);
		long out_id = Long.parseLong(out_idStr);
		String type = unitElm.getAttributeValue("type");
		String convertName = unitElm.getAttributeValue("convertor");
		BeanUnitProperty unit = new BeanUnitProperty(property,in_id,out_id,type,convertName);
		
		Element includes = unitElm.getChild("includes");
		String beansInc = includes.getText();
		// The unit's target beans are chosen as in processFilter: "ALL" in any case means every
		// bean, otherwise a comma-separated list of bean names.
		if(beansInc.equalsIgnoreCase("ALL")){
			addAllBeanUnit(unit);	
		}else{
			makeBeanList(beansInc,unit);
		}
	}
	
	private void addAllBeanFilter(Filter filter,String keyColumn){
		Iterator iter = getBeanList().iterator();
		while(iter.hasNext()){
			ReportBeanDef element = (ReportBeanDef)iter.next();
			element.putFilter(filter,keyColumn);
		}		
	}
	
	/**
	 * 用","分割bean名，并全部加入对应的过滤器
	 * @param beansStr
	 */
	private List makeBeanList(String beansStr,Filter filter,String keyColumn){
		ArrayList al = new ArrayList();
		// Names are not trimmed, so "a, b" looks up "a" and " b". Names that match no bean are
		// skipped silently.
		String[] beanNames = beansStr.split(",");
		for(int i = 0;i<beanNames.length;i++){
			String beanName = beanNames[i];
			ReportBeanDef beanDef = getBeanDef(beanName);
			if(beanDef!=null){
				beanDef.putFilter(filter,keyColumn);
			}
		}
		return al;
	}
	
	/**
	 * 用","分割bean名，并全部加入对应的单位转换
	 * @param beansStr
	 */
	private List makeBeanList(String beansStr, BeanUnitProperty bup){
		ArrayList al = new ArrayList();
		String[] beanNames = beansStr.split(",");
		for(int i = 0;i<beanNames.length;i++){
			String beanName = beanNames[i];
			ReportBeanDef beanDef = getBeanDef(beanName);
			if(beanDef!=null){
				// The converter is registered under the unit's property name.
				beanDef.putConverter(bup.getPropName(),bup);
			}
		}
		return al;
	}
	
	private void addAllBeanUnit(BeanUnitProperty bup){
		Iterator iter = getBeanList().iterator();
		while(iter.hasNext()){
			ReportBeanDef element = (ReportBeanDef)iter.next();
			element.putConverter(bup.getPropName(),bup);
		}
	}
	
	public ParamDef getParamDefObject(int id){
		for(int i = 0;i<paramList.size();i++){
			ParamDef pf = (ParamDef)paramList.get(i);
			// Returns the first param with this id, so a later duplicate id is never reached.
			if(pf.getId() == id)return pf;
		}
		throw new RuntimeException("在Parameter Defintion 中没有找到这个ID的对象，请检查Report Defintion.xml配置文件");
	}
	
	//getter --------------------------------------------------------
	public List getBeanList(){
		// Returns the live list, so a caller's changes are visible to later lookups.
		return beanList;
	}
	
	public List getParamList(){
		return paramList;
	}
	
	public ReportBeanDef getBeanDef(String beanName){
		Iterator iter = getBeanList().iterator();
		while(iter.hasNext()){
			ReportBeanDef element = (ReportBeanDef)iter.next();
			// The match is exact and case-sensitive. The first bean with that name wins, and null
			// is returned when none matches.
			if(element.getName().equals(beanName))return element;
		}
		
		return null;
	}	
	public static void main(String[] args) throws Exception{
	}
	
	public List getFilterList() {
		return filterList;
	}

	public String getDateType() {
		return dateType;
	}

	/**
	 * Overrides the value read from the datetype attribute; YEAR is the value for yearly data.
	 */
	public void setDateType(String dateType) {
		this.dateType = dateType;
	}
}
