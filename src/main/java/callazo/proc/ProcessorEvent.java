/*
 * Pairs the processor that logged a message with the message tuple it built. Despite its name,
 * getType returns that tuple.
 */
package callazo.proc;

import callazo.data.Tuple;

/**
 * 处理器事件，包含产生事件的处理器和对应的消息Tuple
 */
public class ProcessorEvent {
  private IProcessor iProcObject = null;
  private Tuple iTuple = null;

  public ProcessorEvent(IProcessor procObject, Tuple event) {
    iProcObject = procObject;
    iTuple = event;
  }
  public IProcessor getProcObject() {
    return iProcObject;
  }
  public Tuple getType() {
    return iTuple;
  }

}
