/*
 * Holds one task: a type string, an ordered list of run-time command definitions filled by
 * addCommand, a processor and a description. DefaultProcessor looks up a task by its type and runs
 * the commands in list order.
 */
package callazo.model;

import java.util.ArrayList;
import java.util.List;

import callazo.proc.IProcessor;

/**
 * 一个Action的定义，包含
 * 1. 一个type，表示这个Action类型(如C,R,U,D,A,V)
 * 2. 一组command
 */
public class TaskModel {
  public static final String CREATE = "create";
  public static final String VIEW = "view";
  public static final String LIST = "list";
  public static final String UPDATE = "update";
  public static final String DELETE = "delete";
  public static final String AUDIT = "audit";
  public static final String VERIFY = "verify";
  public static final String DEFINE = "define";
  
  private String iTaskType = null; //task类型，与执行Action的Task类型对应
  /**
   * This is a raw list, but addCommand only appends RunTimeCommnadDef items. The list order is the
   * execution order that DefaultProcessor.doIt uses.
   */
  private List iCommands = null; //有序的command列表，list中每个对象都是RunTimeCommnadDef
  private IProcessor iProc = null;
  private String taskDesc = null;


  
  public TaskModel(String taskType) {
    iTaskType = taskType;
    iCommands = new ArrayList();
  }
  public String getTaskType() {
    return iTaskType;
  }
  public void setTaskType(String taskType) {
    this.iTaskType = taskType;
  }
  public IProcessor getProc() {
    return iProc;
  }
  public void setProc(IProcessor proc) {
    this.iProc = proc;
  }
  
  /**
   * @return one or more RunTimeCommnadDef 
   */
  public List getCommands() {
    // Returns the live list rather than a copy, so callers that add to it change the task's
    // command sequence.
    return iCommands;
  }
  /**
   * commanddef is RunTimeCommnadDef
   * @param commanddef 
   */
  public void addCommand(RunTimeCommnadDef commanddef) {
    this.iCommands.add(commanddef);
  }
  public String getTaskDesc() {
    return taskDesc;
  }
  public void setTaskDesc(String taskDesc) {
    this.taskDesc = taskDesc;
  }

}
