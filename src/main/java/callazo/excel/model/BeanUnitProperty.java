/*
 * Holds one unit-conversion setting for a bean property: the property name, the input and output
 * unit codes, a type string and a convertor name. ReportBeanDef stores these under the lower-cased
 * property name. The database processor matches the convertor name against its data source
 * properties to find the ConverUnit class to load.
 */
package callazo.excel.model;

public class BeanUnitProperty {

	private long in_id = 0;

	private long out_id = 0;

	private String type = null;

	private String propName = null;

	private String convertor = null;

	public static final String ALL = "ALL";

	public static final String IN_ID = "in_id";

	public static final String OUT_ID = "out_id";
	
	public static final String PROPERTY = "property";
	
	public static final String INCLUDES = "includes";
	
	public static final String TYPE = "type";
	
	public static final String CONVERTOR = "convertor";

	public BeanUnitProperty() {
	}

	/**
	 * The last argument fills the convertor field; every value is stored as given, with no checks.
	 */
	public BeanUnitProperty(String propName, long in_id, long out_id,
			String type, String converter) {
		this.propName = propName;
		this.in_id = in_id;
		this.out_id = out_id;
		this.type = type;
		this.convertor = converter;
	}

	public long getIn_id() {
		return in_id;
	}

	public String getConvertor() {
		return convertor;
	}

	public void setConvertor(String convertor) {
		this.convertor = convertor;
	}

	public void setIn_id(long in_id) {
		this.in_id = in_id;
	}

	public long getOut_id() {
		return out_id;
	}

	public void setOut_id(long out_id) {
		this.out_id = out_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

}
