/*
 * Loads tuples from the database for each text model by running its SQL as a query through the
 * inherited SQLExecuter pipeline, with the tuple name serving as the result variable.
 */
package callazo.cmd;

import java.util.Iterator;
import java.util.List;

import callazo.data.Tuple;
import callazo.data.TupleSet;
import callazo.model.SQLModel;
import callazo.model.TextTupleModel;
import callazo.util.Debug;

/**
 * 负责从数据库加载Tuple的类 <br>
 */
public class TupleLoader extends SQLExecuter {

    /**
     * 负责加载Tuple的方法 <br>
     */
    public boolean execute() throws CommandExecutionException {
        List txtModels = iModel.getTupleTextModels();
        Iterator iter = txtModels.iterator();
        while (iter.hasNext()) {
            TextTupleModel ttm = (TextTupleModel) iter.next();
            SQLModel sqlModel = ttm.getSQL();
            String tupleName = ttm.getName();
            TupleSet ts = processSQLModel(sqlModel, tupleName);
            // When the model is not marked as a tuple set only the first row is kept, and an empty
            // result stores nothing, leaving any earlier value under that name in place.
            if (ttm.getIsTupleSet() != null && ttm.getIsTupleSet().equals("true")) {
                //存入TupleSet
                iGlobalTempVars.put(tupleName, ts);
            } else {
                if (ts.size() > 0) {
                    Tuple t = ts.first();
                    //将加载的Tuple放入GlobalTempVar Map中去
                    iGlobalTempVars.put(tupleName, t);
                }
            }
        }
        Debug.println(this.getClass().getName());
        return true;
    }

}
