package callazo;

/**
 * Application exception: an error code, the place where the error happened and its root cause,
 * as JWeb_Logger.writeAppExceptionLog reports them.
 */
public class BaseException extends Exception {

	private String errCode = null;

	private String errLocation = null;

	private Throwable rootCause = null;

	public BaseException(String errCode, String errLocation, Throwable rootCause) {
		super(errCode, rootCause);
		this.errCode = errCode;
		this.errLocation = errLocation;
		this.rootCause = rootCause;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrLocation() {
		return errLocation;
	}

	public Throwable getRootCause() {
		return rootCause;
	}
}
