package callazo.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import callazo.BaseException;

/**
 * 项目的日志管理类。
 */
public class JWeb_Logger {
	/** error的log都在这里 */
	private static org.apache.log4j.Logger errCat = null;

	/** info,debug, warn等log都通过这个 */
	private static org.apache.log4j.Logger infoCat = null;

	/**
	 * 获取error级别的日志记录。
	 *
	 */
	public static org.apache.log4j.Logger getErrorLogger() {
		if (errCat == null) {
			// log4j returns the same logger for a given name, so this cache only saves the lookup.
			errCat = org.apache.log4j.Logger.getLogger("540_zhongzhang_error");
		}
		return errCat;
	}

	/**
	 * 获取info级别的日志记录。
	 *
	 */
	public static org.apache.log4j.Logger getInfoLogger() {
		if (infoCat == null) {
			infoCat = org.apache.log4j.Logger.getLogger("540_zhongzhang_info");
		}
		return infoCat;
	}

	/**
	 * 记录用户访问日志。
	 *
	 * @param request The request.
	 */
	public static void logIPVisit(HttpServletRequest request) {
		// 记录访问的 IP
		String client_ip = request.getRemoteAddr();
		// The query string is appended as it is, so a request with no query logs "null" inside the
		// brackets.
		String info = client_ip + "[" + request.getRequestURI()
				+ request.getQueryString() + "]";
		JWeb_Logger.getInfoLogger().info(info);
	}

	/**
	 * 打印一个错误信息。
	 *
	 * @param e The error exception.
	 * @param msg The error messages.
	 */
	public static void printError(Exception e, String msg) {
		// The cast picks the Throwable overload. Without it, this method would call itself
		// forever.
		JWeb_Logger.printError((Throwable)e, msg);
	}

	/**
	 * 打印一个错误信息。
	 *
	 * @param e The error exception.
	 */
	public static void printError(Exception e) {
		// With a null second argument the Exception overload is chosen, and that one forwards to
		// the Throwable one.
		JWeb_Logger.printError( e, null);
	}

	/**
	 * 打印一个错误信息。
	 *
	 * @param t The throwable.
	 * @param msg The error message.
	 */
	public static void printError(Throwable t, String msg) {
		// A null message is skipped, and only the stack trace is logged.
		if (msg != null) {
			JWeb_Logger.getErrorLogger().error(msg);
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The trace goes into a string so it ends up in the log instead of on stderr.
		t.printStackTrace(pw);

		JWeb_Logger.getErrorLogger().error(
				"********\n" + sw.toString() + "**********\n");
	}

	/**
	 * 打印一个错误信息。
	 *
	 * @param t The throwable.
	 */
	public static void printError(Throwable t) {
		JWeb_Logger.printError(t, null);
	}

	/**
	 * 打印一个错误信息。
	 *
	 * @param msg The error message.
	 */
	public static void printError(String msg) {
		JWeb_Logger.getErrorLogger().error(msg);
	}

	/**
	 * 打印一个警告。
	 *
	 * @param msg The warning message.
	 */
	public static void printWarn(String msg) {
		JWeb_Logger.getInfoLogger().warn(msg);
	}

	/**
	 * 打印一个致命错误。
	 *
	 * @param t The throwable.
	 * @param msg The error message.
	 */
	public static void printFatal(Throwable t, String msg) {
		// The message is logged at error level, and only the trace below is logged at fatal.
		if (msg != null) {
			JWeb_Logger.getErrorLogger().error(msg);
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);

		JWeb_Logger.getErrorLogger().fatal(
				"********\n" + sw.toString() + "**********\n");
	}

	/**
	 * Write Application Exception Log.
	 *
	 * @param e The throwable.
	 */
	public final static void writeAppExceptionLog(BaseException e) {
		// Application exceptions go to the info logger, at error level.
		JWeb_Logger.getInfoLogger().error(
				"********* Application Exception ********\n");
		JWeb_Logger.getInfoLogger().error(
				"Error Code : " + e.getErrCode() + "\n");
		JWeb_Logger.getInfoLogger().error(
				"Error Location : " + e.getErrLocation() + "\n");
		JWeb_Logger.getInfoLogger().error(
				"Root Cause : " + e.getRootCause() + "\n");
		JWeb_Logger.getInfoLogger().error("****************  End  ****************\n");
	}

	/**
	 * Write System Exception Log.
	 *
	 * @param ex The throwable.
	 */
	public final static void writeSysExceptionLog(Throwable ex) {
		// The current time is written, followed by the throwable and its stack trace.
		JWeb_Logger.getInfoLogger().error(
				"System Exception in " + new Date().toString() + "\n", ex);
	}
	
	
}
