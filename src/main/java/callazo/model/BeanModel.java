/*
 * Plain holder describing a bean call: the class name, the names of tuples supplying constructor
 * and method arguments, the method name and the global variable that receives the result. No
 * constructor sets fields, so each starts null until its setter runs.
 */
package callazo.model;

public class BeanModel {

	public static final String BEAN = "bean";
	public static final String CLASS = "class";
	public static final String CONSTRUCTOR_TUPLEREF = "constructor_tupleref";
	public static final String METHOD_TUPLEREF = "method_tupleref";
	public static final String METHOD_NAME = "method_name";
	
	private String iClassName = null;
	private String iConsArgTupleName = null;
	private String iMethodArgTupleName = null;
	/**
	 * Unlike the class, tuple and method-name fields, it has no string constant beside it.
	 */
	private String iReturnGlobalVar = null;
	private String iMethodName = null;
	
	public String getClassName() {
		return iClassName;
	}
	public void setClassName(String className) {
		iClassName = className;
	}
	public String getConsArgTupleName() {
		return iConsArgTupleName;
	}
	public void setConsArgTupleName(String consArgTupleName) {
		iConsArgTupleName = consArgTupleName;
	}
	public String getMethodArgTupleName() {
		return iMethodArgTupleName;
	}
	public void setMethodArgTupleName(String methodArgTupleName) {
		iMethodArgTupleName = methodArgTupleName;
	}
	public String getMethodName() {
		return iMethodName;
	}
	public void setMethodName(String methodName) {
		iMethodName = methodName;
	}
	public String getReturnGlobalVar() {
		return iReturnGlobalVar;
	}
	public void setReturnGlobalVar(String returnGlobalVar) {
		iReturnGlobalVar = returnGlobalVar;
	}

}
