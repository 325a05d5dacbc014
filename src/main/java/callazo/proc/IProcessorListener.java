/*
 * Callback that receives each event a processor fires whenever it logs a message.
 */
package callazo.proc;

/**
 * Processor的监听者
 * @see ProcessorEvent
 */
public interface IProcessorListener {
  public void processProcessEvent(ProcessorEvent event);
}
