package callazo.proc;

/**
 * Failure of a processor, a handler or a script run by them.
 */
public class ProcessorException extends Exception {

  public ProcessorException(String message) {
    super(message);
  }

  public ProcessorException(Throwable cause) {
    super(cause);
  }

  public ProcessorException(String message, Throwable cause) {
    super(message, cause);
  }
}
