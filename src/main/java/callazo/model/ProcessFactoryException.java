/*
 * Wraps any failure from ProcessModelFactory construction; it extends Throwable directly, so catch
 * clauses for Exception do not catch it.
 */
package callazo.model;

public class ProcessFactoryException extends Throwable {
	
	public ProcessFactoryException () {
		super();
	}
	
	public ProcessFactoryException (String message) {
		super(message);
	}
	
	public ProcessFactoryException (Throwable cause) {
		super(cause);
		
	}
	
	public ProcessFactoryException (String message, Throwable cause) {
		super(message, cause);
	}
}
