/*
 * Contract through which a command is set up and run. It receives its model, processor, context,
 * name and description; execute then performs the work and reports success, and getResult returns
 * what it produced. The string constants are shared by implementations, and
 * AbstractCommand.getType returns COMMAND.
 */
package callazo.cmd;

import callazo.controller.IExecutable;
import callazo.model.AppContext;
import callazo.model.CommandModel;
import callazo.proc.IProcessor;

/**
 * Extends IExecutable, so every command is also an IExecutable.
 */
public interface ICommand extends IExecutable {

       public static final String SHELL = "shell";
       public static final String BSH = "bsh";

       /**
        * Returned by AbstractCommand.getType as the default type of commands built on it.
        */
       public static final String COMMAND = "command";

       public static final String ID = "id";
       
       public static final String TYPE = "type";

       public static final String CLASS = "class";
       
       public static final String COLUMN = "column";

       public static final String SQL = "sql";

       public static final String TUPLEREF = "tupleref";

       public static final String TABLENAME = "tablename";

       public static final String NAME = "name";

       public static final String TUPLE_NAME = "tuple_name";

       public static final String TUPLE = "tuple";

       public static final String SCRIPT = "script";

       public static final String TUPLE_UPDATE = "tuple_update";

       public static final String SAVE = "save";
       
       public static final String LOAD = "load";
       
       public static final String TUPLE_CREATE = "tuple_create";
       
       public static final String SAVEORUPDATE = "saveorupdate";
       
       public static final String DELETE ="delete";
       
       public static final String EXECUTE_SQL = "execute_sql";
       
       public static final String REFID = "refid";
       
       public static final String ERROR_LEVEL = "error_level";
       
       public static final String DEPENDS = "depends";

       /**
        * 可以执行的构建执行方法
        */
       public boolean execute()throws CommandExecutionException;

       /**
        * 执行结果
        */
       public Object getResult();
       
       /**
        * 设置处理者
        */
       public void setProcesor(IProcessor ips);
       
       /**
        * 设置模型
        */
       public void setModel(CommandModel model);
       
       /**
        * 设置上下文
        */
       public void setAppContext(AppContext context);
       
       /**
        * 对应的ID值 (通过model的配置得到)
        */
       public String getID();
       
       /**
        * 设置对应的名字
        */
       public void setName(String name);
       
       /**
        * 设置注释
        */
       public void setDesc(String desc);
       
       /**
        * 获得对应的名字
        */
       public String getName();
       
       /**
        * 获得注释
        */
       public String getDesc();
       
}
