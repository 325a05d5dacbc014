/*
 * Lets a caller set a script, then run it for a boolean result.
 */
package callazo.controller;

import callazo.proc.ProcessorException;

public interface IShellable {
    public void setShellScript(String script);
    public boolean executeScript() throws ProcessorException;
}
