/*
 * A processor handler that can also receive the ConditionModel it decides.
 */
package callazo.proc;

import callazo.model.ConditionModel;

public interface IConditionHandler extends IProcessorHandler {
  public void setConditionModel(ConditionModel model);
}
