/*
 * A handler whose handle step always succeeds, leaving any real work to the inherited script.
 */
package callazo.proc;

public class DefaultHandler extends AbstractHandler {
  public DefaultHandler() {
    super();
  }
  public boolean handle() throws ProcessorException {
    return true;
  }
}
