/*
 * Holds a condition's id, its command list, a result map, an executed flag and a class name
 * string. The constructor starts with an empty ArrayList and HashMap, which the setters replace
 * outright rather than fill.
 */
package callazo.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Condition标签对用的对象
 */
public class ConditionModel {

    public static final String CONDITION = "condition";
    public static final String CONDITIONID = "conditionId";
    public static final String ID = "id";

    /**
     * Package-private, so classes in callazo.model can reach the list without the getter.
     */
    List iCmdList = null;
    private String id = null;
    private Map iResultMap = null;
    /**
     * Starts false and changes only through setExecuted.
     */
    private boolean isExecuted = false;
    // Class的实现
    private String classObj = null;
    
    public ConditionModel(String id){
        this.id = id;
        iCmdList = new ArrayList();
        iResultMap = new HashMap();
    }

    public List getCmdList() {
        return iCmdList;
    }
    public void setCmdList(List cmdList) {
        this.iCmdList = cmdList;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

	public Map getResultMap() {
		return iResultMap;
	}

	public void setResultMap(Map resultMap) {
		iResultMap = resultMap;
	}

	public boolean isExecuted() {
		return isExecuted;
	}

	public void setExecuted(boolean isExecuted) {
		this.isExecuted = isExecuted;
	}
    public String getClassObj() {
        return classObj;
    }
    public void setClassObj(String classObj) {
        this.classObj = classObj;
    }

}
