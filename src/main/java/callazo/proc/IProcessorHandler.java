/*
 * A step run before or after a processor's commands: once given the context, handle() reports
 * whether it succeeded.
 */
package callazo.proc;

import callazo.controller.IExecutable;
import callazo.controller.IShellable;
import callazo.model.AppContext;

public interface IProcessorHandler extends IExecutable, IShellable {
  public void setAppContext(AppContext context);
  public boolean handle() throws ProcessorException;
}
