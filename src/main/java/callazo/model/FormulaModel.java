/*
 * Holds a formula's type, the global variable it names and its text, plus an optional data type.
 * Type, variable and text are fixed by the constructor with no setters; only the data type can
 * change. Every accessor is synchronized on the instance.
 */
package callazo.model;

/**
 * 保存formula标签的对应信息
 *
 */
public class FormulaModel {

	public static final String FORMULA = "formula";
	public static final String SUM = "sum";
	public static final String AVERAGE = "average";
	public static final String MAX = "max";
	public static final String MIN = "min";
	public static final String GLOBALVAR = "globalvar";

	/**
	 * Null until setDataType is called.
	 */
	private String iDataType = null;

	private String iFormulaType = null;
	private String iGlobalVar = null;
	private String iFormular = null;

	public FormulaModel(String formulaType, String globalVar, String formular) {
		iFormulaType = formulaType;
		iGlobalVar = globalVar;
		iFormular = formular;
	}

	/**
	 * @return 返回 formular。
	 */
	public synchronized String getFormular() {
		return iFormular;
	}

	/**
	 * 
	 * @return 返回 formulaType。
	 */
	public synchronized String getFormulaType() {
		return iFormulaType;
	}

	/**
	 * @return 返回 globalVar。
	 */
	public synchronized String getGlobalVar() {
		return iGlobalVar;
	}

	/**
	 * @return 返回 iDataType。
	 */
	public synchronized String getDataType() {
		return iDataType;
	}

	/**
	 * @param dataType 要设置的 dataType。
	 */
	public synchronized void setDataType(String dataType) {
		iDataType = dataType;
	}

}
