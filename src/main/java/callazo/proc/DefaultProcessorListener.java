/*
 * A listener that only prints, through Debug, the message tuple carried by each processor event.
 */
package callazo.proc;

import callazo.util.Debug;

public class DefaultProcessorListener implements IProcessorListener {
  public DefaultProcessorListener(){
    super();
  }
  public void processProcessEvent(ProcessorEvent event){
    Debug.println("Listener processed is done !: "+event.getType().getName());
  }
}
