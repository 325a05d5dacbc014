package callazo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 每一个Command中可以有n个scripts。
 */
public class CommandModel implements ISQLable {

    private List iScripts = null;
    private List iSqls = null;

    // TextTuple的列表
    private List iTupleTextModels = null;

    private String iID = null;

    private String iType = null;
    private String iCmdClassName = null;
    
// 命令的说明， 可选
    private String desc = null;
    // 命令的名字，可选
        private String name = null;
     // 如果该命令是脚本，则存bean shell脚本     
       private String iBsh = null;

    /**
     * The three lists are created here and are never null unless replaced. Constructor arguments
     * are stored unchecked.
     */
    public CommandModel(String id, String type, String cmdClassName) {
        iID = id;
        iType = type;
        iCmdClassName = cmdClassName;
        iScripts = new ArrayList();
        iSqls = new ArrayList();
        iTupleTextModels = new ArrayList();
    }

    /**
     * 返回所有的scripts
     * @return List
     */
    public List getScripts() {
        // Returns the live list, so callers' changes are seen by this command.
        return iScripts;
    }

    /**
     * 添加脚本formula
     * @param formula
     */
    public void addScript(FormulaModel formula) {
        iScripts.add(formula);
    }

    /**
     * 返回所有的sql脚本
     * @return List
     */
    public List getSqls() {
        return iSqls;
    }

    /**
     * 添加sql
     * @param sqlText
     */
    public void addSql(SQLModel sqlText) {
        // Appends in call order, which is what satisfies ISQLable.
        iSqls.add(sqlText);
    }

    public List getTupleTextModels() {
        return iTupleTextModels;
    }

    public void addTupleTxtModel(TextTupleModel txtTuple) {
        iTupleTextModels.add(txtTuple);
    }

    /**
     * 返回该命令对应的处理类
     * @return String
     */
    public String getCmdClassName() {
        return iCmdClassName;
    }
    /**
     * 设置该命令对应的处理类
     * @param cmdClassName String
     */
    public void setCmdClassName(String cmdClassName) {
        iCmdClassName = cmdClassName;
    }
    /**
     *
     * @return 返回 iID。
     */
    public String getID() {
        return iID;
    }
    /**
     * @param id 要设置的 id。
     */
    public void setID(String id) {
        iID = id;
    }
    /**
     *
     * @return 返回 iType。
     */
    public String getType() {
        return iType;
    }
    /**
     * @param type 要设置的 type。
     */
    public void setType(String type) {
        iType = type;
    }
    
    /**
     * @return 返回 desc。
     */
    public String getDesc() {
        // Description, name and script text are optional and stay null until set.
        return desc;
    }
    
    /**
     * @param desc 要设置的 desc。
     */
    public void setDesc(String desc) {
        this.desc = desc;
    }
    /**
     *
     * @return 返回 name。
     */
    public String getName() {
        return name;
    }
    /**
     * @param name 要设置的 name。
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * @return 返回 iBsh。
     */
    public String getBsh() {
        return iBsh;
    }
    
    /**
     * @param bsh 要设置的 bsh。
     */
    public void setBsh(String bsh) {
        this.iBsh = bsh;
    }
}
