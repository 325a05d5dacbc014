/*
 * Carries the state of one task run: a map of application data, the current Tuple, the user id,
 * the process model, task type, a JDBC connection, a message set and the prefix from which process
 * XML paths are built. The constructor creates the data map and an empty MessageTupleSet, and the
 * task type is set from its argument; every other field stays null until its setter is called.
 */
package callazo.model;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Map;

import callazo.data.Tuple;

/**
 * 全局变量实现，以表格的方式保存关键变量的值
 */
public class AppContext {

    private Map iAppData = null;
    private Tuple iCurrentTuple = null;

    private Map iGlobalTuple = null;

    private Map iGlobalTempVars = null;

    // 登录的用户ID
    private String userID = null;

    private ProcessModel iProcessorModel = null;

    private String iCurrentTaskType = null;

    private Connection iCon = null;

    private MessageTupleSet iMsgTupleSet = null;

    // action xml文件所在的路径.
    // 请设置此属性，以指定process xml所在的路径.
    private String iPathPrefix = null;

    /**
     * The data map is a Hashtable, so addAppData with a null key or value throws
     * NullPointerException.
     */
    public AppContext(String taskType) {
        iAppData = new Hashtable();
        iCurrentTaskType = taskType;
        iMsgTupleSet = new MessageTupleSet();
    }

    public void addAppData(Object key, Object value) {
        iAppData.put(key, value);
    }

    public Object getAppData(Object key) {
        return iAppData.get(key);
    }

    public Tuple getCurrentTuple() {
        return iCurrentTuple;
    }

    public void setCurrentTuple(Tuple currentTuple) {
        iCurrentTuple = currentTuple;
    }

    /**
     * Returns the live map, so writes through it are seen by getAppData and the reverse.
     */
    public Map getAppGlobalVars() {
        return iAppData;
    }

    /**
     * When no user id has been set, a fixed default name is stored and returned until setUserID
     * replaces it.
     */
    public String getUserID() {
        if (userID == null) {
            userID = "系统";
        }
        return userID;
    }
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public ProcessModel getProcessorModel() {
        return iProcessorModel;
    }

    public void setProcessorModel(ProcessModel processorModel) {
        iProcessorModel = processorModel;
    }

    public String getCurrentTaskType() {
        return iCurrentTaskType;
    }

    public void setCurrentTaskType(String currentTaskType) {
        iCurrentTaskType = currentTaskType;
    }

    public Connection getCon() {
        return iCon;
    }

    public void setCon(Connection con) {
        iCon = con;
    }

    public MessageTupleSet getMsgTupleSet() {
        return iMsgTupleSet;
    }

    public void setMsgTupleSet(MessageTupleSet msgTupleSet) {
        iMsgTupleSet = msgTupleSet;
    }
    /**
     *
     * @return 返回 iPathPrefix。
     */
    public String getPathPrefix() {
        return iPathPrefix;
    }
    /**
     * @param pathPrefix 要设置的 pathPrefix。
     */
    public void setPathPrefix(String pathPrefix) {
        iPathPrefix = pathPrefix;
    }
}
