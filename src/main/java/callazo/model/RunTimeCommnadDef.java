/*
 * Holds one command reference inside a task, as read from a task's command element. It keeps the
 * referenced command ID, error level, dependencies, transaction marker, referenced action, run
 * index and condition ID as raw strings. Only the dependency list is parsed, into an array of
 * command IDs.
 */
package callazo.model;

/**
 * <code>RunTimeCommnadDef</code>
 * <command refid='selecttest1-1' depends='test1-1, test1-2'/>
 */
public class RunTimeCommnadDef {
	
	/**
	 * transaction value. start or end
	 */
	public static final String TRANS = "trans";
	
	/**
	 * These are the expected values of the trans attribute.
	 */
	public static final String START = "start";
	
	public static final String END = "end";
	
	public static final String REFACTION = "ref_action";
	
	public static final String RUNINDEX = "runindex";
	
	private String iError_level  = null;
	
	private String iDependTasks = null;
	
	private String[] iDependsCmdIDs = null;
	
	private String iRefID = null;
	
	private String iTrans = null;
	
	private String iRefAction = null;
	
	private String iRunIndex = null;
	
	private String iConditionID = null;
	
	public RunTimeCommnadDef(String refID, String error_level, String dependTasks) {
		iRefID = refID;
		iError_level = error_level; 
		setDependTasks(dependTasks);
	}
	
	/**
	 * get dependent task Ids. 
	 * @return comma separated dependent task Ids
	 */
	public String getDependTasks() {
		return iDependTasks;
	}
	
	/**
	 * Splits on commas without trimming, so "test1-1, test1-2" yields "test1-1" and " test1-2"
	 * with a leading space. A null or blank value leaves iDependsCmdIDs untouched, so it stays
	 * null after construction and keeps any earlier array on a later call.
	 */
	public void setDependTasks(String dependTasks) {
		iDependTasks = dependTasks;
		if (iDependTasks != null && iDependTasks.trim().length() > 0) {
			iDependsCmdIDs = iDependTasks.split(",");
		}
	}
	
	public String getError_level() {
		return iError_level;
	}

	public void setError_level(String error_level) {
		iError_level = error_level;
	}

	
	public String[] getDependsCmdIDs() {
		return iDependsCmdIDs;
	}
	
	public String getRefID() {
		return iRefID;
	}
	
	public void setRefID(String refID) {
		iRefID = refID;
	}
	
	public String getTrans() {
		return iTrans;
	}

	public void setTrans(String trans) {
		iTrans = trans;
	}
	
	public String getRefAction() {
		return iRefAction;
	}

	public void setRefAction(String refAction) {
		iRefAction = refAction;
	}
	
	public String getRunIndex() {
		return iRunIndex;
	}

	public void setRunIndex(String runIndex) {
		iRunIndex = runIndex;
	}

	public String getConditionID() {
		return iConditionID;
	}

	public void setConditionID(String conditionID) {
		iConditionID = conditionID;
	}
	
}
