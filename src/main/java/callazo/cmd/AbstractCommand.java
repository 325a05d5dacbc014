/*
 * Base for commands that keeps the application context, command model, processor and message set,
 * and turns parameter text into values. setAppContext has to run before getObject,
 * stripTupleColumn or logMsg, because it supplies the global variable map they read and the
 * message set logMsg appends to. stripTupleColumn rewrites text of the form "${tuple}::${column}"
 * into a generated name and keeps the column value in iTempValueMap under that name. getObject
 * then converts one of three things into an object of the requested data type through
 * TupleFactory.convertRegularValue: a literal, such a reference, or a plain "${name}" global.
 */
package callazo.cmd;

import java.util.HashMap;
import java.util.Map;

import callazo.data.Schema;
import callazo.data.Tuple;
import callazo.data.TupleSet;
import callazo.model.AppContext;
import callazo.model.CommandModel;
import callazo.model.MessageTupleSet;
import callazo.proc.IProcessor;

public abstract class AbstractCommand implements ICommand {

	//全局应用上下文，包含了该程序所有的配置，应用全局参数
	protected AppContext iContext = null;
	
    //只包含从 model中引用出来的对应的变量 (可能是 column，tupleSet等）只跟model相关 
    //key: 标准变量名  value : 值  
    protected Map iTempValueMap = null;
    
    //全局变量
    protected Map iGlobalTempVars = null;
    
    //某变量引用对应的column
    protected Map iVarToColumnMap = null;

    
    /**
     * Returned by getResult; no method in this class assigns it, so it stays null unless a
     * subclass sets it.
     */
    protected Object iResult = null;

    protected IProcessor iProser = null;

    protected CommandModel iModel = null;
    
    /**
     * Taken from the context in setAppContext; logMsg dereferences it to append every log tuple,
     * so it must be set before any logging.
     */
    protected MessageTupleSet iMsgTupleSet = null ;
    
    protected String iName = null;
    
    protected String iDesc = null;

    /**
     * Numbers the generated "MyVar_n_MyVar" names. It is only ever incremented, so names stay
     * distinct across every stripTupleColumn call on one instance, and iTempValueMap keeps the
     * entries of earlier calls.
     */
    protected int varIndex = 0;

    /**
     * Only the two model-related maps are created here; iGlobalTempVars stays null until
     * setAppContext assigns it, and stripTupleColumn and getObject dereference it.
     */
    public AbstractCommand() {
        iTempValueMap = new HashMap();
        iVarToColumnMap = new HashMap();
    }

    /**
     * @see callazo.cmd.ICommand#setProcesor(callazo.proc.IProcessor)
     */
    public void setProcesor(IProcessor ip) {

        iProser = ip;
    }

    /**
     * @see callazo.cmd.ICommand#setModel(callazo.model.CommandModel)
     */
    public void setModel(CommandModel model) {

        iModel = model;
    }

    /**
     * @see callazo.cmd.ICommand#getResult()
     */
    public Object getResult() {

        return iResult;
    }

    /**
     * set global temp tuples
     * @param tempVars
     */
    private void setGlobalTempVars(Map tempVars) {
        iGlobalTempVars = tempVars;
    }

    /**
     * @see callazo.cmd.ICommand#getID()
     */
    public String getID() {

        // Without a model the ID is null, and the error messages built from getID then read "id
        // :null".
        if (iModel == null) {
            return null;
        }
        return iModel.getID();

    }

    /**
     * 从变量中移除table，并判断这个table在变量map中是否存在。
     * 如果存在则把引用出来的column值得到，并更换成新的命名返回
     * @param script
     * @return
     * @throws CommandExecutionException
     */
    protected String stripTupleColumn(String script)
            throws CommandExecutionException {

        // Each pass handles the first "::" in the current text: the tuple name is the last
        // "${...}" before it and the column name the first "${...}" after it. Example: "a +
        // ${t}::${c} * 2" gives tuple t, column c, firstPart "a +" (trimmed) and secondPart " *
        // 2", so the text becomes "a +MyVar_0_MyVar * 2". A "::" at position 0 stops the loop and
        // stays in the text.
        int index = script.indexOf("::");

        while (index > 0) {
            String tupleNamepart = script.substring(0, index);
            String columnNamePart = script.substring(index + 2, script.length());


            tupleNamepart = tupleNamepart.trim();
            int lastEndBrt = tupleNamepart.lastIndexOf("}");
            int lastStartBrt = tupleNamepart.lastIndexOf("${");

            String tupleName = tupleNamepart.substring(lastStartBrt + 2,
                    lastEndBrt);


            String firstPart = tupleNamepart.substring(0, lastStartBrt);
            firstPart = firstPart.trim();
       
            int firstStartBrt = columnNamePart.indexOf("${");
            int firstEndBrt = columnNamePart.indexOf("}");
            String columnName = columnNamePart.substring(firstStartBrt + 2,
                    firstEndBrt);


            String secondPart = columnNamePart.substring(firstEndBrt + 1,
                    columnNamePart.length());

            // The tuple name must be a key of the global map, otherwise the command fails here
            // before anything is stored for this reference.
            if (!iGlobalTempVars.keySet().contains(tupleName)) {
                throw new CommandExecutionException(getClass().getName() +
                                                    " id :" + getID() +
                                                    "  failed! 因为变量 " +
                                                    script + "中的 tuple [" +
                                                    tupleName + "] 在全局变量中不存在");
            }

            // The name is recorded against its column before the value is checked, so a failure
            // below can leave this entry in iVarToColumnMap without a matching value in
            // iTempValueMap.
            String newVariableName = "MyVar_" + varIndex + "_MyVar";
            if (iVarToColumnMap != null) {
                iVarToColumnMap.put(newVariableName, columnName);
            }
            
            // Any value that is not a Tuple goes to the TupleSet branch and is cast there, so a
            // global of another type under this name makes that cast throw ClassCastException.
            Object obj = iGlobalTempVars.get(tupleName);
            Schema s = null;
            //如果从全局变量map中引用的是一个Tuple则需要从Tuple中取出对应的column值,并产生新的变量名放入临时map中
            if(obj instanceof Tuple){
                Tuple t = (Tuple)obj;
                s = t.getSchema();
                if (!s.hasColumn(columnName)) {
                    throw new CommandExecutionException(getClass().getName() +
                                                        " id :" + getID() +
                                                        "  failed! 因为变量 " +
                                                        script +
                                                        "中的引用的 tuple [" +
                                                        tupleName + "]的" +
                                                        "column[" + columnName +
                                                        "] 不存在");
                }
                // A Tuple yields the single value of that column; a null value fails just as a
                // missing column does.
                Object data = t.get(columnName);
                if (data == null) {
                    throw new CommandExecutionException(getClass().getName() +
                                                        " id :" + getID() +
                                                        "  failed! 因为变量 " +
                                                        script +
                                                        "中的引用的 tuple [" +
                                                        tupleName + "]的" +
                                                        "column[" + columnName +
                                                        "] 值不存在");
                }
                iTempValueMap.put(newVariableName, data);
            }else{//如果从全局变量map中引用的是一个TupleSet则需要从Colum中取出对应的column值,并产生新的变量名放入临时map中
                TupleSet ts = (TupleSet) obj;
                s = ts.getSchema();
                
                //判断在TupleSet中是否存在引用的这个Colum
                if (!s.hasColumn(columnName)) {
                    throw new CommandExecutionException(getClass().getName() +
                                                        " id :" + getID() +
                                                        "  failed! 因为变量 " +
                                                        script +
                                                        "中的引用的 tuple [" +
                                                        tupleName + "]的" +
                                                        "column[" + columnName +
                                                        "] 不存在");
                }
                //判断该colum在TupleSet中的值是否存在
                Object data = ts.getColumData(columnName);
                // For a TupleSet the stored value is whatever getColumData returns for the whole
                // column; Calculator.evalFunctions later casts it to a List.
                if (data == null) {
                    throw new CommandExecutionException(getClass().getName() +
                                                        " id :" + getID() +
                                                        " failed! 因为变量 " +
                                                        script +
                                                        "中的引用的 tuple [" +
                                                        tupleName + "]的" +
                                                        "column[" + columnName +
                                                        "] 的值不存在");
                }
                iTempValueMap.put(newVariableName, data);
            }

            // The reference is replaced by the generated name and the search restarts from the
            // beginning; replaced references contain no "::", so each pass moves on to the next
            // one until none is left.
            script = firstPart + newVariableName + secondPart;

            varIndex++;
            index = script.indexOf("::");
        }
        return script;
    }

    /**
     * Expects raw to be exactly one reference: "${rate}" becomes "rate" by dropping the first two
     * characters and the last one. The cut is purely by position, so text around the reference is
     * not handled.
     */
    protected String stripSingleVariable(String raw) {


        return raw.substring(2, raw.length() - 1);
    }

    /**
     * These regex patterns contain no metacharacters, so they act as literal replacements: "&gt;"
     * becomes ">" and "&lt;" becomes "<".
     */
    protected String escape(String query) {

        String newQuery = query.replaceAll("&gt;", ">");
        String result = newQuery.replaceAll("&lt;", "<");
        
        
        return result;
    }
    
    /**
     * "&ob;" becomes "{", "&cb;" becomes "}", and "&dd;" becomes "::".
     */
    protected String putBracketBack(String query) {

        String newQuery = query.replaceAll("&ob;", "{");
        String result = newQuery.replaceAll("&cb;", "}");
        result = result.replaceAll("&dd;", "::");
        
        return result;
    }

    protected Object getObject(String rawValue, String dataType)
             throws CommandExecutionException {
    	Object value = null;

        // Null, empty and all-blank values are rejected before any branch is chosen.
        if (rawValue == null || rawValue.trim().length() == 0) {
            throw new CommandExecutionException(getClass().getName() +
                                                " id :" + getID() +
                                                " 中,有parameter的值为空");
        }
        // Text with no "${" is treated as a literal and converted directly, even if it contains
        // "::".
        if (rawValue.indexOf("${") < 0) {
            //正常值
        	value = TupleFactory.convertRegularValue(dataType, rawValue);

        } else if (rawValue.indexOf("::") > 0) {
         //从临时的tuple中引用的一个column值
            String newVal = stripTupleColumn(rawValue);
            // The lookup uses the whole rewritten string, so it only finds a value when rawValue
            // is a single reference, e.g. "${t}::${c}" becomes "MyVar_0_MyVar"; else it fails.
            value = iTempValueMap.get(newVal);
            if (value == null) {
                throw new CommandExecutionException(getClass().getName() +
                                                    " id :" + getID() +
                                                    "  中,[" + rawValue + "]不是单个的tuple列引用");
            }

            // The column value goes through toString and is converted again, so a stored object of
            // any type is reparsed as the requested data type.
            String temp = value.toString();
            value = TupleFactory.convertRegularValue(dataType, temp);

        } else if (rawValue.indexOf("${") >= 0) {//从全局变量里引用的一个变量变量
            String normalVar = stripSingleVariable(rawValue);
            value = iGlobalTempVars.get(normalVar);

            if (value == null) {
                throw new CommandExecutionException(getClass().getName() +
                                                    " id :" + getID() +
                                                    "  中,从全局变量中取出的[" +
                                                    rawValue + "]的值为空");
            }
            String temp = value.toString();

            value = TupleFactory.convertRegularValue(dataType, temp);

        }
        return value;
    }

    /**
     * @see callazo.cmd.ICommand#setAppContext(callazo.model.AppContext)
     */
    public void setAppContext(AppContext context) {

        // The context must not be null, since it is dereferenced at once. The command keeps the
        // map returned by getAppGlobalVars and also writes into it; Calculator stores its results
        // there.
        iContext = context;
        
        this.iGlobalTempVars = iContext.getAppGlobalVars();
        
        setExecuteMessage(iContext.getMsgTupleSet());

    }
    
    public MessageTupleSet getExecuteMessage() {

        return iMsgTupleSet;
    }

    /**
     * Commands built on this class report the COMMAND type, "command", unless a subclass overrides
     * this method.
     */
    public String getType() {

        return COMMAND;
    }


    /**
     * @see callazo.cmd.ICommand#getDesc()
     */
    public String getDesc() {

        return iDesc;
    }


    /**
     * @see callazo.cmd.ICommand#setDesc(java.lang.String)
     */
    public void setDesc(String desc) {
     
        iDesc = desc;
    }

    /**
     * @see callazo.cmd.ICommand#getName()
     */
    public String getName() {

        return iName;
    }


    /**
     * @see callazo.cmd.ICommand#setName(java.lang.String)
     */
    public void setName(String name) {
        
        iName = name;
    }
    
	public void setExecuteMessage(MessageTupleSet ts) {

	  iMsgTupleSet = ts;
	}   
    
    /**
	 * 增加一条log信息
	 * 
	 * @param status -
	 *            成功还是失败
	 * @param level -
	 *            等级 例如:error,1,info,fatal
	 * @param msg -
	 *            额外信息
	 * @param e -
	 *            如果存在异常
	 */
  protected void logMsg(String status,String level,String msg,Throwable e, MessageTupleSet ts)
  {
    // The tuple is built from this command and the context and always added to iMsgTupleSet; ts is
    // only handed to createMsgTuple and does not choose where the tuple goes. Calculator passes
    // null for both e and ts.
    Tuple t = MessageTupleSet.createMsgTuple(iContext,this,status,level,msg,e, ts);
    iMsgTupleSet.addTuple(t);
  }


}
