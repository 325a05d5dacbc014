/*
 * Holds one action's name, task type and process XML file name, and loads its IProcessModel on
 * demand. getProcessModel builds the model on the first call through ProcessModelFactory, from the
 * AppContext path prefix joined with the XML name, sets the action name on it and returns the same
 * model afterwards, so setContext must come before that first call.
 */
package callazo.model;

/**
 * 保存action相关信息
 *
 */
public class ActionModel {

    public static final String ACTION = "action";
    public static final String NAME = "name";
    public static final String XML = "xml";
    public static final String TASKTYPE = "tasktype";
    private String iActionName = null;
    private String iTaskType = null;

    private String iProcessXml = null;

    private IProcessModel iProcessModel = null;

    private AppContext iContext = null;

    public ActionModel(String actionName, String taskType, String processXml) {
        iActionName = actionName;
        iTaskType = taskType;
        iProcessXml = processXml;
    }

    public String getActionName() {
        return iActionName;
    }

    public String getProcessXml() {
        return iProcessXml;
    }

    public String getTaskType() {
        return iTaskType;
    }

    /**
     * A prefix "conf" and process XML "a.xml" give "conf/a.xml".
     */
    private void initProcessModel() throws ProcessFactoryException {
        String process_xml = iContext.getPathPrefix() + "/" + iProcessXml;
        ProcessModelFactory factory = new ProcessModelFactory(process_xml);

        iProcessModel = factory.getProcessModel();

        iProcessModel.setActionName(iActionName);
    }

    public IProcessModel getProcessModel() throws ProcessFactoryException {
        if (null == iProcessModel) {
            initProcessModel();
        }

        return iProcessModel;
    }

    public AppContext getContext() {
        return iContext;
    }

    public void setContext(AppContext context) {
        iContext = context;
    }
}
