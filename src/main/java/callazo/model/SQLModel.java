package callazo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>SQLModel</code>
 *  
 * <sql sqltype='regular'><script>Select count(*) from t_pop_voc.t_group</script></sql>
 */
public class SQLModel {
	
	/**
	 * Attribute name followed by the three known type values; the stored type is not checked
	 * against them.
	 */
	public static final String SQLTYPE = "sqltype";
	
	public static final String SQLTYPE_REGULAR = "regular";
	
	public static final String SQLTYPE_PREPARE = "prepare";
	
	public static final String SQLTYPE_PROCEDURE = "procedure";
	
	/**
	 * SQL Type. 
	 */
	private String iType = null;
	
	/**
	 * parameter model objects list. Empty if no parameters were added.
	 */
	private List iParameters = null;
	
	/**
	 * SQL statement
	 */
	private String iScript = null;
	
	/**
	 * global variable name.
	 */
	private String iGlobalVar = null;
	
	/**
	 * @param type SQL type
	 * @param script SQL statement
	 */
	public SQLModel(String type, String script) {
		iType = type;
		// Created here, so it is empty, not null, when no parameters are added. Entries keep the
		// document order of param elements.
		iParameters = new ArrayList();
		iScript = script;
	}

	public synchronized String getType() {
		return iType;
	}

	public synchronized void setType(String type) {
		iType = type;
	}
	
	public void addParameter(ParameterModel param) {
		iParameters.add(param);
	}

	/**
	 * Returns the live list; changes made by callers alter this model.
	 */
	public synchronized List getParameters() {
		return iParameters;
	}

	public synchronized String getScript() {
		return iScript;
	}

	public synchronized void setScript(String script) {
		iScript = script;
	}
	
	public synchronized String getGlobalVar() {
		return iGlobalVar;
	}

	public synchronized void setGlobalVar(String globalVar) {
		iGlobalVar = globalVar;
	}
	
	
}
