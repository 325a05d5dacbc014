package callazo.util;

public class Debug {

	/**
	 * 是否处于调试模式。
	 */
	public static boolean debugMode = true;

	/**
	 * 向控制台打印消息。
	 *
	 * @param msg 日志文件的字符串消息。
	 */
	public static void println(String msg) {
		if (debugMode) {
			System.err.println(msg);
		}
	}

	/**
	 * 向控制台打印消息。
	 *
	 * @param obj 日志文件的一个对象。
	 */
	public static void println(Object obj) {
		if (debugMode) {
			System.err.println(obj);
		}
	}
}
