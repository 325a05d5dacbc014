/*
 * Runs one named action. It looks up the action's ActionModel in GlobalModelFactory and prepares
 * an AppContext holding the task type, input tuple and database connection. It then hands that
 * context and the action's process model to the model's processor and lets it execute its
 * commands. The context used by the latest start call stays in the instance for getContext. main
 * builds a four-column sample tuple and runs a fixed action from a fixed global XML path.
 */
package callazo.controller;

import java.sql.Connection;

import callazo.data.ColumnDef;
import callazo.data.Schema;
import callazo.data.Tuple;
import callazo.data.TupleImpl;
import callazo.model.ActionModel;
import callazo.model.AppContext;
import callazo.model.IProcessModel;
import callazo.proc.IProcessor;

/**
* 处理器管理类，它以特定的参数启动特定的ActionModel
*/
public class ProcessorManager {
    /* 保存当前执行所使用的context
     */
    AppContext iContext = null;
    
    /* 启动特定的ActionModel.
     * 根据actionName查找对应的ActionModel
     * 根据它的ProcessModel定义，取得其对应的处理器
     * 根据在参数表中传入的参数，设置处理器的上下文并执行之
     * 
     * 该方法不适用于AppContext已经创建的情况，这时需要调用start(String, Tuple, Connection, AppContext)
     */
    public void start(String actionName, Tuple t, Connection con) throws Throwable {
        // Passing null makes the four-argument start build a fresh context with an empty path
        // prefix.
        start(actionName, t, con, null);
    }
    
    /* 启动特定的ActionModel.
     * 特别地，它使用了一个已经创建了的AppContext
     * 
     * 注意这里的action可能是一个Handler的action，所以加了一个Tuple型参数
     * 如果是一个任务或者命令处理器的action，请将Tuple设成null
     */
    public void start(String actionName, Tuple t, Connection con, AppContext c) throws Throwable {
        ActionModel am = GlobalModelFactory.getActionModel(actionName);
        
        /* 表明没找到这个action，返回
         */
        if (am == null) return;  
        
        /* 建立执行上下文信息
         */
        String taskType = am.getTaskType();
        if (c == null) {
            iContext = new AppContext(taskType);
            iContext.setPathPrefix("");
        }
        else {
            iContext = c;
            // A supplied context keeps its own path prefix; only its current task type is
            // replaced.
            iContext.setCurrentTaskType(taskType);
        }
        am.setContext(iContext);
        
        /* 将参数传入到Context内
         */
        iContext.setCurrentTuple(t);
        iContext.setCon(con);
        
        /* 取得、准备并执行处理器
         */
        IProcessModel pm = am.getProcessModel();
        IProcessor ip = pm.getProcessor();
        ip.setAppContext(iContext);
        ip.setModel(pm);
        // Both setters run before executeCommands, the last step; any exception from lookup, setup
        // or execution propagates to the caller.
        ip.executeCommands();
    }
    
    public AppContext getContext() {
        return this.iContext;
    }
    
    /* 测试入口，以固定的参数执行一个action
     */
    public static void main(String[] args) throws Throwable {
        /* 写死了Action的名称
         */
        String actionName = "create_jiaoyin";
        String globalXml = "global.xml";

        Schema s = new Schema("test");
        ColumnDef cd1 = new ColumnDef("ID", ColumnDef.INTEGER, false);
        ColumnDef cd2 = new ColumnDef("name", ColumnDef.STRING, false);
        ColumnDef cd3 = new ColumnDef("num", ColumnDef.INTEGER, false);
        ColumnDef cd4 = new ColumnDef("workday", ColumnDef.INTEGER, false);
        s.addColumnDef(cd1);
        s.addColumnDef(cd2);
        s.addColumnDef(cd3);
        s.addColumnDef(cd4);
        Tuple t = new TupleImpl(s);
        // Values follow the schema's column order: ID, name, num, workday, with workday held as an
        // eight-digit integer.
        t.set(0, new Integer(500));
        t.set(1, "Initialized");
        t.set(2, new Integer(20));
        t.set(3, new Integer(20080809));

        Connection con = TempConnectionManager.getDataConnnection();
        
        try {
            AppContext ac = new AppContext(null);
            String prefix = "D:\\Development\\Framework2.0/source/callazo/controller/test";
            ac.setPathPrefix(prefix);
            // The global XML path is built from the same prefix given to the context, so both
            // point at one test folder.
            globalXml = prefix + "/" + globalXml;
                
            GlobalModelFactory.setGlobal(globalXml);         
        
            ProcessorManager pm = new ProcessorManager();
            // Because ac is passed, start skips creating a context and keeps the prefix set above.
            pm.start(actionName, t, con, ac);
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        finally {
            con.close();
        }
    }
}
