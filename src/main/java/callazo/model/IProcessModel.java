/*
 * Contract for a loaded process: its commands, tasks, listeners, handlers and conditions, look-ups
 * of one task or command by name, and a processor, process tuple and action name that can be set
 * after loading, as ActionModel does with the action name. Extending Serializable means an
 * implementation's non-transient fields must be serializable for serialization to succeed.
 */
package callazo.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import callazo.data.Tuple;
import callazo.proc.IProcessor;

public interface IProcessModel extends Serializable {

    public static final String SCHEMA = "schema";
    public static final String TASK = "task";
    public static final String LISTENER = "listener";
    public static final String PREHANDLER = "prehandler";
    public static final String POSTHANDLER = "posthandler";
    public static final String DESC = "desc";

    public List getCommands();

    public IProcessor getProcessor();

    public List getTasks();

    public Tuple getProcessTuple();

    public String getSchemaName();

    public void setProcessTuple(Tuple processTuple);

    public void setProcessor(IProcessor processor);

    public List getListeners();

    public List getPreHandlers();

    public List getPostHandlers();

    public String getDescription();

    public TaskModel getTask(String taskName);

    public CommandModel getCommand(String commandId);

    public String getActionName();

    public void setActionName(String actionName);

    public Map getConditionList();

}
