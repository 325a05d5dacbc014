/*
 * Holds the data type and raw text value of one SQL parameter, as read by ProcessModelFactory from
 * a param element; every accessor synchronizes on the instance.
 */
package callazo.model;

public class ParameterModel {
	
	/**
	 * These match the element name and attribute that ProcessModelFactory.makeParameters reads.
	 */
	public static final String PARAM = "param";
	
	public static final String DATATYPE = "datatype";
	
	private String iDataType = null;
	
	private String iParamValue = null;
	
	public ParameterModel(String dataType, String paramStrValue) {
		iDataType = dataType;
		iParamValue = paramStrValue;
	}

	public synchronized String getDataType() {
		return iDataType;
	}

	public synchronized void setDataType(String dataType) {
		iDataType = dataType;
	}

	public synchronized String getParamValue() {
		return iParamValue;
	}

	public synchronized void setParamValue(String paramValue) {
		iParamValue = paramValue;
	}

}
