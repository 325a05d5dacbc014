/*
 * Holds the parsed form of one process definition: commands, tasks, listener class names, pre- and
 * post-handlers, conditions keyed by id, and the processor that runs them. ProcessModelFactory
 * fills it through the add and set methods while reading XML, and callers then read it through the
 * getters. The getters hand out the model's own lists and map, so changes made through them alter
 * the model.
 */
package callazo.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import callazo.data.Tuple;
import callazo.proc.IProcessor;

/**
 * ProcessModel class holding the tasks, commands, handlers and conditions of a process.
 */
public final class ProcessModel implements IProcessModel {
	
	/**
	 * a list of TaskModel
	 */
	private List iTasks = null;
	
	/**
	 * a list of CommandModel
	 */
	private List iCommands = null;
	
	/**
	 * a Tuple
	 */
	private Tuple iProcessTuple = null;
	
	/**
	 * processor
	 */
	private  IProcessor iProcessor = null;
	
	/**
	 * listener List.
	 */
	private List iListeners = null;
	
	/**
	 * Pre- and post-handler lists hold ShellableModel entries in the order they were added.
	 */
	private List iPreHandlerList = null;
	
	private List iPostHandlerList = null;
	
	/**
	 * description
	 */
	private String iDescription  = null;
	
	private String iSchemaName = null;
	
	private String iActionName = null;
	
	/**
	 * Maps a condition id to its ConditionModel and is returned by getConditionList.
	 */
	private Map iConditionMap = null;
	
	
	
	public ProcessModel(String schemaName) {
		iSchemaName = schemaName;
		iTasks = new ArrayList();
		iCommands = new ArrayList();
		iListeners = new ArrayList();
		iPreHandlerList = new ArrayList();
		iPostHandlerList = new ArrayList();
		iConditionMap = new HashMap();
	}

	/**
	 * Get Tasks
	 * @return Tasks
	 */
	public List getTasks() {
		return iTasks;
	}
	
	/**
	 * Get Commands
	 * @return Commands
	 */
	public List getCommands() {
		return iCommands;
	}
	
	public Tuple getProcessTuple() {
		return iProcessTuple;
	}
	
	public IProcessor getProcessor() {
		return iProcessor;
	}
	
	public String getSchemaName() {
		return iSchemaName;
	}
	
	public void setProcessTuple(Tuple t){
		iProcessTuple = t;
	}
	
	public void addTaskModel(TaskModel taskModel) {
		iTasks.add(taskModel);
	}
	
	public void addCommand(CommandModel model) {
		iCommands.add(model);
	}
	
	public void setProcessor(IProcessor processor) {
		iProcessor = processor;
	}
	
	public void setSchemaName(String schemaName) {
		iSchemaName = schemaName;
	}
	
	/**
	 * get one command context by command ID. 
	 * @param id : command ID
	 * @return Command Model
	 */
	public CommandModel getCommand(String id) {
		// Linear search that returns the first command whose ID equals id, or null if none does; a
		// stored command with a null ID throws NullPointerException when it is reached.
		Iterator iter = iCommands.iterator();
		while (iter.hasNext()) {
			CommandModel element = (CommandModel) iter.next();
			if (element.getID().equals(id)) {
				return element;
			}
		}
		
		return null;
	}
	
	/**
	 * Same first-match search as getCommand, keyed on task type.
	 */
	public TaskModel getTask(String taskType) {
		Iterator iter = iTasks.iterator();
		while (iter.hasNext()) {
			TaskModel element = (TaskModel) iter.next();
			if (element.getTaskType().equals(taskType)) {
				return element;
			}
		}
		
		return null;
	}
	
	/**
	 * Stores only the class name; nothing here loads or instantiates the listener.
	 */
	public void addListener(String listenerClassName) {
		iListeners.add(listenerClassName);
	}
	
	public void addPostHandler(ShellableModel shellableModel) {
		iPostHandlerList.add(shellableModel);
	}
	
	public void addPreHandler(ShellableModel shellableModel) {
		iPreHandlerList.add(shellableModel);
	}
	
	public List getListeners() {
		return iListeners;
	}

	public List getPostHandlers() {
		return iPostHandlerList;
	}

	public List getPreHandlers() {
		return iPreHandlerList;
	}

	public String getDescription() {
		return iDescription;
	}

	public void setDescription(String description) {
		iDescription = description;
	}
	
	public String getActionName() {
		return iActionName;
	}

	public void setActionName(String actionName) {
		iActionName = actionName;
	}

	/**
	 * Returns the live condition map, not a list, despite the method name.
	 */
	public Map getConditionList() {
		return iConditionMap;
	}

	
}
