/*
 * Checked exception through which the processors and the report manager report failures, with a
 * message, a wrapped cause, or both.
 */
package callazo.excel.processor;

public class ProcessorException extends Exception {

	public ProcessorException() {
		super();

	}

	public ProcessorException(String message, Throwable cause) {
		super(message, cause);

	}

	public ProcessorException(String message) {
		super(message);

	}

	public ProcessorException(Throwable cause) {
		super(cause);

	}

}
