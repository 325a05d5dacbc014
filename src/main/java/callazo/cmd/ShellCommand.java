/*
 * Runs a BeanShell script from the model with the application context bound as appContext. A null
 * or blank script is skipped and counts as success, while an evaluation error is printed and
 * rethrown as a CommandExecutionException.
 */
package callazo.cmd;

import bsh.EvalError;
import bsh.Interpreter;

import java.io.StringReader;

import callazo.util.Debug;

public class ShellCommand extends AbstractCommand {
	/**
	 * @see ICommand#execute()
	 */
	public boolean execute() throws CommandExecutionException {
		if (iModel.getBsh() == null) {
			return true;
		} else if (iModel.getBsh().trim().length() == 0) {
			return true;
		}

		StringReader reader = new StringReader(iModel.getBsh());
		//构造一个bsh解释器
		Interpreter interp = new Interpreter(reader, System.out, System.err, false);
		try {
			interp.set("appContext", iContext);
			interp.run();
			Debug.println("Shell command executed!");
			logMsg("脚本运行成功", "info", iModel.getBsh(), null, null);
			return true;
		} catch (EvalError e) {
			e.printStackTrace();
			throw new CommandExecutionException(getClass().getName() + "脚本运行失败！", e);
		}
	}

}
