package callazo.cmd;

/**
 * Thrown when a command fails while it runs. Like CommandInitialException it extends Throwable,
 * so catch (Exception e) does not catch it.
 */
public class CommandExecutionException extends Throwable {

    /**
     * @param message String
     */
    public CommandExecutionException(String message) {

        super(message);

    }

    /**
     * @param message String
     * @param cause Throwable
     */
    public CommandExecutionException(String message, Throwable cause) {

        super(message, cause);

    }
}
