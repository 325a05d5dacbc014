/*
 * Base for condition handlers: it adds the ConditionModel, whose result map handle() fills, to
 * AbstractHandler's context and script support.
 */
package callazo.proc;

import callazo.model.ConditionModel;

/**
 * 条件处理器，主要用来判断一个处理是否要运行
 */
public abstract class AbstractCondtionHandler extends AbstractHandler implements IConditionHandler {
  protected ConditionModel iModel = null;
  public AbstractCondtionHandler() {
    super();
  }
  public void setConditionModel(ConditionModel cm) {
    iModel = cm;
  }

}
