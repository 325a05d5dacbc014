package callazo.cmd;

/**
 * Extends Throwable rather than Exception, so catch (Exception e) does not catch it.
 */
public class CommandInitialException extends Throwable {

    public CommandInitialException() {

        super();

    }

    /**
     * @param message String
     */
    public CommandInitialException(String message) {

        super(message);

    }

    /**
     * @param cause Throwable
     */
    public CommandInitialException(Throwable cause) {

        super(cause);

    }

    /**
     * @param message String
     * @param cause Throwable
     */
    public CommandInitialException(String message, Throwable cause) {

        super(message, cause);

    }
}
