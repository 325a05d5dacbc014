/*
 * Base for processor handlers, keeping the application context, a message tuple set and an
 * optional BeanShell script. setAppContext also swaps in the context's own message set, so handler
 * messages land in that shared set. executeScript then runs the script with the context bound
 * under the name appContext.
 */
package callazo.proc;

import bsh.EvalError;
import bsh.Interpreter;

import java.io.StringReader;

import callazo.controller.IShellable;
import callazo.model.AppContext;
import callazo.model.MessageTupleSet;
import callazo.util.Debug;

public abstract class AbstractHandler implements IProcessorHandler, IShellable{
  protected AppContext iContext = null; 
  protected MessageTupleSet iMsgTS = null; //执行后产生的附加信息
  protected String iScript = null;
  public AbstractHandler() {
    iMsgTS = new MessageTupleSet();
  }
  
  /**
   * @see callazo.proc.IProcessorHandler#setAppContext(callazo.model.AppContext)
   */
  public void setAppContext(AppContext context) {
    this.iContext = context;
    // Replaces the set created in the constructor. The context passed here must be non-null.
    this.setExecuteMessage(iContext.getMsgTupleSet()); 
  }

  
  //////////////////////////////////////////////////////////
  //For IExecutable 
  //////////////////////////////////////////////////////////
  public MessageTupleSet getExecuteMessage() {
    return iMsgTS; 
  }
  public String getType() {
    return HANDLER;
  }
  public boolean executeScript() throws ProcessorException {
    //空脚本不需要运行
    if(iScript != null && iScript.trim().length() > 0) {
      StringReader reader = new StringReader(iScript);
      // A fresh interpreter is built for each run, so no script variables survive between runs.
      // Script output goes to the standard streams.
      Interpreter interp = new Interpreter( reader, System.out, System.err, false);

      try {
        // The script can only reach application state through the appContext variable.
        interp.set("appContext",this.iContext);
        interp.run();
      } catch (EvalError e) {
        e.printStackTrace();
        // The interpreter error is wrapped with the handler's class name, so the caller sees which
        // handler's script failed.
        throw new ProcessorException(getClass().getName()+"脚本运行失败！", e);
      }
    }
    Debug.println("script is done * ****************");
    return true;
  }

  public void setShellScript(String shellScript) {   
    this.iScript= shellScript;
  }
  public MessageTupleSet getMsgTS() {
    return iMsgTS;
  }
  public void setExecuteMessage(MessageTupleSet ts) {
    this.iMsgTS= ts;
  }
}
