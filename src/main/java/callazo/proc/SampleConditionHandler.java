/*
 * A test condition handler that prints the global variable temp_1 from the context. It then marks
 * ref ID "2" as not to run and ref ID "3" as to run.
 */
package callazo.proc;

/**
 * 这是一个测试用的Condition类
 *
 */
public class SampleConditionHandler extends AbstractCondtionHandler {
  public SampleConditionHandler() {
  }
  public boolean handle() throws ProcessorException {
    System.out.println( "temp 1 value from context: "+this.iContext.getAppGlobalVars().get("temp_1") );
    this.iModel.getResultMap().put("2",new Boolean(false));
    this.iModel.getResultMap().put("3",new Boolean(true));
    return true;
  
  }

}
