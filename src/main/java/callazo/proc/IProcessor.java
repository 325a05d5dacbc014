/*
 * Contract for a processor that runs a task's commands between before and after handlers,
 * configured with a process model, listeners and an application context. DefaultProcessor
 * implements it.
 */
package callazo.proc;

import callazo.controller.IExecutable;
import callazo.model.AppContext;
import callazo.model.IProcessModel;

/**
 * 处理器的定义，执行task中定义的命令以及前后处理器
 */
public interface IProcessor extends IExecutable {
  //常量定义
  String PROCESSOR = "processor";
  
  public boolean executeCommands() throws ProcessorException;
  public void setModel(IProcessModel model) throws ProcessorException;
  public void addProcessorListener(IProcessorListener listener);
  public void addBeforeHandler(IProcessorHandler handler);
  public void addAfterHandler(IProcessorHandler handler);
  public void setAppContext(AppContext context);
}
