package callazo.util;

/**
 * 默认日志记录。
 */
public final class DefaultLogger {

	/**
	 * 实例。
	 */
	private static DefaultLogger i_logger = null;

	/**
	 * 未创建时新建并返回一个实例。
	 */
	public static final DefaultLogger instance() {
		// The instance is created on first use and reused after that.
		if (i_logger == null) {
			i_logger = new DefaultLogger();
		}
		return i_logger;
	}

	/**
	 * Output a message to console
	 */
	public void log(String msg) {
		System.err.println(msg);
	}

	/**
	 * Output a message to console
	 */
	public void log(Exception e) {
		// Only the message is logged, with no stack trace. A null message prints "null".
		log(e.getMessage());
	}
}
