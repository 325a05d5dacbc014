/*
 * Runs one task of a process model: the pre handlers first, then the task's command list in order,
 * then the post handlers. setModel instantiates handlers and listeners by class name and gives
 * each handler the current context, so setAppContext should be called before it. Each command's
 * result is recorded by run index, so that later commands can depend on it. Commands between the
 * trans markers "start" and "end" share one connection transaction, which is rolled back on
 * failure. Each logged outcome becomes a message tuple that is sent to the listeners and added to
 * the shared message set.
 */
package callazo.proc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import callazo.cmd.CommandExecutionException;
import callazo.cmd.ICommand;
import callazo.cmd.IConnectable;
import callazo.controller.GlobalModelFactory;
import callazo.controller.IShellable;
import callazo.data.Tuple;
import callazo.model.ActionModel;
import callazo.model.AppContext;
import callazo.model.CommandModel;
import callazo.model.ConditionModel;
import callazo.model.IProcessModel;
import callazo.model.MessageTupleSet;
import callazo.model.RunTimeCommnadDef;
import callazo.model.ShellableModel;
import callazo.model.TaskModel;
import callazo.util.Debug;

public class DefaultProcessor implements IProcessor {
  protected List iAfterHandlers = null;
  protected List ibeforeHandlers = null;
  protected List iProcessorListeners = null;
  protected MessageTupleSet iMsgTS = null; //执行后产生的附加信息，包含在这里的Tuple都将被输出
  protected IProcessModel iModel = null;
  protected AppContext iContext = null;
  /**
   * Every command that reaches the execution step gets an entry here. The entry is false unless
   * execute returned true, so commands skipped by dependency or by condition are also recorded as
   * false.
   */
  private Map iSuccessMap = null; //key is the commandID's runIndex, value is true of false.
  
  public DefaultProcessor() {
    iAfterHandlers = new ArrayList();
    ibeforeHandlers = new ArrayList();
    iProcessorListeners = new ArrayList();
    iSuccessMap = new HashMap();
  }
  public void addAfterHandler(IProcessorHandler handler) {
    iAfterHandlers.add(handler);
  }
  public void addBeforeHandler(IProcessorHandler handler) {
    ibeforeHandlers.add(handler);
  }
  public void addProcessorListener(IProcessorListener listener) {
    iProcessorListeners.add(listener);
  }
  public MessageTupleSet getMesgTupleSet() {
    return iMsgTS;
  }
  
  /**
   * 1.先执行所有的beforeProc
   * 2.执行指定task的处理命令，按action中task中command的顺序执行
   * 3.执行所有的afterProc
   * @see callazo.proc.IProcessor#executeCommands()
   */
  public boolean executeCommands() throws ProcessorException {
    //1.先执行所有的beforeProc
    executeHandlers(ibeforeHandlers);
    
    //2.执行指定task的处理命令
    try {
      // Any error from the command loop, checked or unchecked, is wrapped here, and the after
      // handlers are then skipped.
      doIt();
    } catch (Throwable e) {
      e.printStackTrace();
      throw new ProcessorException(e);
    }
    //3.执行所有的afterProc
    executeHandlers(iAfterHandlers);
    // Every normal return gives false; callers learn of failure only through the exception.
    return false;
  }
  
  /**
   * Reads the current tuple and task type from the context, so both setAppContext and setModel
   * must have been called first.
   */
  public boolean doIt() throws Throwable {
    Tuple t = iContext.getCurrentTuple();
    String taskType = iContext.getCurrentTaskType();
    Map globalVar = iContext.getAppGlobalVars();
    List commandIDs = new ArrayList();
    // Puts the current tuple into the context's global variables under the name "this" before any
    // command runs.
    globalVar.put("this",t);
    TaskModel taskModel = iModel.getTask(taskType);
    if(taskModel == null) {
      throw new CommandExecutionException("定义错误，没有发现类型为 "+taskType+" 的action 定义");
    }
    // Despite the name, this list holds RunTimeCommnadDef objects in task order, not plain IDs.
    // The empty list created above is discarded.
    commandIDs = taskModel.getCommands();
    
    String cmdID = null;
    String depends[]= null;
    CommandModel cm = null;
    String error_level = null;
    String trans = null;
    String runIndex = null;
    boolean isValidTranScope = true;
    boolean isTransStarted = false;
    // Each definition is resolved to a command model, possibly from another action, and then goes
    // through the dependency, scope and condition checks before it runs.
    for(Iterator iter = commandIDs.iterator();iter.hasNext();) {
      RunTimeCommnadDef rtc = (RunTimeCommnadDef)iter.next();
      runIndex = rtc.getRunIndex();
      cmdID = rtc.getRefID();
      cm = getCommandModel(rtc);
      if(cm == null) {
        throw new CommandExecutionException("定义错误，没有发现id "+cmdID+" 的command 定义");
      }
      Debug.println("准备启动 Task["+runIndex+"] command ID: ["+cm.getID()+"]");
      depends = rtc.getDependsCmdIDs();
      error_level = rtc.getError_level();
      trans= rtc.getTrans();
      // A "start" marker turns off auto-commit and reopens the transaction scope, even after an
      // earlier failure.
      if("start".equals(trans)) {
        isValidTranScope = true;
        isTransStarted=true;
        iContext.getCon().setAutoCommit(false);
      }
      boolean isSucc = false;
      try {
        ICommand commandObj = initCommand(cm);
        // A command runs only when every run index it depends on has succeeded and no earlier
        // command in the open scope has failed. For example, depends {"1","2"} with 1 true and 2
        // false skips the command.
        if(canExecute(depends)&&isValidTranScope) {
          if(isConditionMatched(rtc) == false) {
            Debug.println("这个任务因为condition 不够"+commandObj.getID()+"不要运行 ");
            // The continue still passes through finally, so the skipped command is recorded as
            // false, and an "end" marker on it still closes the transaction.
            continue;
          }
          isSucc = commandObj.execute();
          if(!isSucc) {
            // Later commands are skipped until an "end" or "start" marker resets this flag.
            isValidTranScope = false;
            isTransStarted=false;
            // A false result rolls back whenever auto-commit is off. Only error_level "error"
            // stops the loop.
            if(!iContext.getCon().getAutoCommit()) iContext.getCon().rollback();
            if((null != error_level) && error_level.equals("error")) {
              throw new CommandExecutionException("Processor 运行异常终止,因为 id 为"+cmdID+"失败!");
            }
          } else {
            Debug.println("这个任务"+commandObj.getID()+"运行成功");
            logSuccess();
          }
        } else {
          Debug.println("依赖关系不能满足，这个任务"+commandObj.getID()+"没有运行");
          // An unmet dependency or a closed scope is logged as a failure, but it never stops the
          // loop, whatever the error level.
          logFailed(null);
        }
      } catch(Throwable e) {
        e.printStackTrace();
        logFailed(e);
        // Exceptions roll back only inside a started transaction, whereas a false result checks
        // auto-commit instead.
        if(isTransStarted) {
          isValidTranScope = false;
          isTransStarted=false;
          iContext.getCon().rollback();
        }        
        // Without error_level "error", the exception is only logged and the loop moves on to the
        // next command.
        if((null != error_level )&& error_level.equals("error")) {         
          throw new CommandExecutionException("Processor 运行异常终止,因为 id 为"+cmdID+"失败!",e);
        }
     } finally {
       // The result is recorded even when an exception is about to propagate out of the catch
       // block.
       iSuccessMap.put(runIndex,new Boolean(isSucc));
       // Turning auto-commit back on commits any pending work, as JDBC specifies, and the scope is
       // reopened for later commands.
       if("end".equals(trans)) {
         iContext.getCon().setAutoCommit(true);
         isTransStarted=false;
         isValidTranScope = true;
       }
     }
    }
    return true;
  }
  private CommandModel getCommandModel(RunTimeCommnadDef rtc) throws Throwable {
    String refAction = rtc.getRefAction();
    IProcessModel pm = null;
    // A null action name, or this model's own name, resolves in this model. Any other name loads
    // that action from the global factory and binds it to this context before its commands are
    // read.
    if(refAction == null ||refAction.equals(iModel.getActionName())) {
      pm = iModel;
    } else { //跨action调用
      ActionModel am = GlobalModelFactory.getActionModel(refAction);
      am.setContext(this.iContext);
      pm = am.getProcessModel();
    } 
    String cmdID = rtc.getRefID();
    CommandModel cm = pm.getCommand(cmdID);
    return cm;
  }
  protected void fireProcessorEvent(ProcessorEvent event) {
    for(Iterator iter = iProcessorListeners.iterator();iter.hasNext();){
      IProcessorListener listener = (IProcessorListener)iter.next();
      listener.processProcessEvent(event);
    }
  }
  public void setAppContext(AppContext context) {
    iContext = context;
    // The processor shares the context's message set, so its log tuples join those of the
    // handlers.
    setExecuteMessage(context.getMsgTupleSet()); 
  }
  public void setModel(IProcessModel model) throws ProcessorException {
    iModel = model;
    try {
      // Handlers are created here, and executeHandlers passes them the context again before each
      // run.
      initHandlers();
      initListeners();
    } catch(Throwable e) {
      e.printStackTrace();
      throw new ProcessorException("初始化listner/handler失败",e);
    }
  }
  
  private void initHandlers() throws Throwable {
    // Pre handlers and post handlers keep the model's order and are appended after any handlers
    // added by hand.
    for(Iterator iter = iModel.getPreHandlers().iterator();iter.hasNext();) {
      ShellableModel model = (ShellableModel)iter.next();
      IProcessorHandler handler = createHandler(model);  
      ibeforeHandlers.add(handler);
    }
    for(Iterator iter = iModel.getPostHandlers().iterator();iter.hasNext();) {
      ShellableModel model = (ShellableModel)iter.next();
      IProcessorHandler handler = createHandler(model);
      iAfterHandlers.add(handler);
    }
  }
  private IProcessorHandler createHandler(ShellableModel model)throws Throwable {
    // Each handler class needs a public no-argument constructor. The script from the model is
    // attached before the context is set.
    Class c =Class.forName(model.getClassName());

    IProcessorHandler handler = (IProcessorHandler)c.newInstance();
    handler.setShellScript(model.getShellScript());
    handler.setAppContext(this.iContext);
    return handler;    
  }
  private IConditionHandler createConditioner(String className) throws Throwable {

    Class c = Class.forName(className);
    IConditionHandler handler = (IConditionHandler)c.newInstance();
    handler.setAppContext(this.iContext);
    return handler;
  }
  private void initListeners() throws Throwable{
    // Listeners come from a list of class names and are created without being given a context.
    for(Iterator iter = iModel.getListeners().iterator();iter.hasNext();) {
      String className =(String) iter.next();
      Class c =Class.forName(className);
      IProcessorListener listener = (IProcessorListener)c.newInstance();
      iProcessorListeners.add(listener);
    }
  }
  protected void executeHandlers(List handlers) throws ProcessorException {
    for (Iterator iter = handlers.iterator(); iter.hasNext();) {
      IProcessorHandler element = (IProcessorHandler) iter.next();
      element.setAppContext(iContext);
      try {
        // A handler's script runs only when handle() returned true. Either a false handle result
        // or a false script result stops the chain.
        boolean isDone = element.handle();
        if(isDone) {
          if(element instanceof IShellable) {
            isDone = element.executeScript();           
          }
        }
        logEvent(isDone);
        if (isDone == false) {  
          // This exception is caught just below, so a false result is logged once by logEvent and
          // once more as an error before being rewrapped.
          throw new ProcessorException("运行失败");
        }
      } catch (Throwable e) {
        e.printStackTrace();
        logMsg("运行失败", "error", "出现异常", e, null);
        throw new ProcessorException(e);
      }
    }
  }

  /**
   * @param isDone
   */
  protected void logEvent(boolean isDone) {
    if(isDone) {
      logSuccess();
    } else {
      logFailed(null);
    }
  }

  protected void logSuccess() {
    logMsg("运行完成", "info", "成功完成", null, null);
  }
  /**
   * @param e
   */
  protected void logFailed(Throwable e) {
    logMsg("运行失败", "error", "运行失败", e, null);
  }

  /**
   * @param msg
   * @param e
   * @param ts
   */
  protected void logMsg(String status, String level, String msg, Throwable e, MessageTupleSet ts) {
    // Builds the message tuple, notifies the listeners first, then keeps the tuple in the shared
    // message set.
    Tuple t = MessageTupleSet.createMsgTuple(iContext,this,status, level,msg, e,ts);
    ProcessorEvent event = new ProcessorEvent(this,t); 
    fireProcessorEvent(event);
    iMsgTS.addTuple(t);
  }
  //////////////////////////////////////////////////////////
  //For IExecutable 
  //////////////////////////////////////////////////////////
  public MessageTupleSet getExecuteMessage() {
    return iMsgTS; 
  }
  public String getType() {
    return PROCESSOR;
  }  
  private ICommand initCommand(CommandModel model) throws Throwable {
  
      String className = model.getCmdClassName();
      Class cmdClass = Class.forName(className);
      ICommand ic = (ICommand)cmdClass.newInstance();
      ic.setModel(model);
      ic.setProcesor(this);
      ic.setAppContext(iContext);
      ic.setName(model.getName());
      ic.setDesc(model.getDesc());
      // Commands that implement IConnectable receive the context's connection, the same one whose
      // auto-commit and rollback the trans markers control.
      if(ic instanceof IConnectable) {
        ((IConnectable)ic).setConnection(iContext.getCon());
      }      
      return ic;     
    
  }
  /**
   * 分析依赖关系
   * @param depends
   * @return
   */
  private boolean canExecute(String[] depends) {
    if((depends ==null) ||depends.length==0) {
      return true;
    }
    for(int i=0;i<depends.length;i++) {
      String indexID = depends[i];
      Boolean flag = (Boolean )iSuccessMap.get(indexID);
      // A dependency with no recorded result, such as a later or unknown run index, counts as
      // failed.
      if(flag==null ||flag.booleanValue() == false) {
        return false;
      } else {
        continue;
      }
    }
    return true;
  }
  private boolean isConditionMatched(RunTimeCommnadDef def) throws Throwable {
    String condID = def.getConditionID();
    if(condID == null) {
      return true;
    }
    ConditionModel model =(ConditionModel) iModel.getConditionList().get(condID);
    if(model == null) {
      throw new ProcessorException("没有找到 commandID "+def.getRefID()+" 所依赖的condition ["+condID+"]定义");
    }
    // A condition is evaluated once per model: its commands run, its handler then fills the result
    // map, and the executed flag makes later lookups reuse that map. The return values of the
    // condition's commands are not checked.
    if(!model.isExecuted()) {
      String handlerClass = model.getClassObj();
      IConditionHandler condHandler = createConditioner(handlerClass);
      condHandler.setConditionModel(model);
      List cmds = model.getCmdList();
      for(Iterator iter = cmds.iterator();iter.hasNext();) {
        String cmdID = (String)iter.next();
        CommandModel cm = iModel.getCommand(cmdID);
        ICommand ic = initCommand(cm);
        ic.execute();
      }
      condHandler.handle(); 
      model.setExecuted(true);
    }
    // The result map is keyed by the command's ref ID. With SampleConditionHandler, "2" maps to
    // false and "3" maps to true, so ref ID "3" runs and "2" is skipped.
    Boolean b = (Boolean)model.getResultMap().get(def.getRefID());
    return b.booleanValue();
  }  
  public void setExecuteMessage(MessageTupleSet ts) {
    this.iMsgTS= ts;
  }
  
}
