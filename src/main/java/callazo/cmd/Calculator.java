/*
 * Evaluates the model's formulas one after another and stores each numeric result in the global
 * variables under the formula's global variable name, so later formulas can use earlier results. A
 * formula of type "formula" has its tuple-column and plain variable references rewritten into
 * names and is evaluated by JEP with those names bound. Any other type is taken as an aggregate
 * function name applied to one TupleSet column. Each success is logged to the message set, and the
 * first failure ends execute with CommandExecutionException.
 */
package callazo.cmd;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.nfunk.jep.JEP;

import callazo.model.FormulaModel;
import callazo.util.Debug;

public class Calculator extends AbstractCommand {

    /**
     * Plain ${name} variables of the current formula, cleared before each formula so JEP binds
     * only that formula's globals. iTempValueMap is not cleared and keeps generated names from
     * earlier formulas, which are all bound as well.
     */
    private Set iNormalVariableList = null;

    public Calculator() {

        super();
        iNormalVariableList = new HashSet();
    }

    /**
     * @see callazo.cmd.ICommand#execute()
     */
    public boolean execute() throws CommandExecutionException {

    	List list = iModel.getScripts();
    	
    	// An empty script list succeeds without logging anything.
    	if(list.size() == 0)
    		return true;
    	
    	Iterator iter = list.iterator();
        while (iter.hasNext()) {
        	iNormalVariableList.clear();
            FormulaModel element = (FormulaModel) iter.next();
            
            // Exceptions thrown inside processFormula propagate directly, without the log entry
            // written below.
            boolean success = processFormula(element);
            if(!success){
                logMsg("公式执行执行失败","info",element.getFormular(),null,null);
            	throw new CommandExecutionException("Calculator 执行 id为["+this.getID()+"] 的command失败");
            }else{
                logMsg("公式成功执行","info",element.getFormular(),null,null);
            }
           
        }

        Debug.println(this.getClass().getName());
        return true;
    }
    
    private boolean processFormula(FormulaModel model) throws CommandExecutionException {
        
        String script = model.getFormular();
        String type   = model.getFormulaType();
        String globalvar = model.getGlobalVar();
        
        Double result = null;
        script = script.trim();
        if(type.equals("formula")){
            result = evalFormula(script);
        }else{
            result = evalFunctions(script,type);
        }
        
        //save result
        iGlobalTempVars.put(globalvar,result);
        
        // The result has already been put under globalvar at this point, so it is saved before
        // success is judged.
        return result!=null;
        
    }

    private Double evalFormula(String script) throws CommandExecutionException {

       
            // Tuple-column references are rewritten first because stripNormalVariable would strip
            // their ${} markers. Example: "${a} + ${t}::${c}" becomes "${a} +MyVar_0_MyVar" and
            // then "a +MyVar_0_MyVar", with a bound from the globals and MyVar_0_MyVar from
            // iTempValueMap.
            script = stripTupleColumn(script);
            script = stripNormalVariable(script);  
            double value = calculate(script);
            Debug.println("script :[" + script + "] value:[" + value + "]");    
            return new Double(value);
       
    }
    
    

    /**
     * 只是从公式中去除${},然后把变量名包含在list中
     * @param script
     * @return
     */
    private String stripNormalVariable(String script) {

        int index = script.indexOf("${");
        while (index >= 0) {
            // The first "}" in the text is used. Earlier references are already unwrapped, so it
            // closes the current one as long as no other "}" comes before it.
            int endIndex = script.indexOf("}");
            String varName = script.substring(index + 2, endIndex);
            String beforeVar = "";
            if (index > 0) {
                beforeVar = script.substring(0, index);
            }
            String afterVar = "";
            if (endIndex < script.length() - 1) {
                afterVar = script.substring(endIndex + 1, script.length());
            }
            iNormalVariableList.add(varName);
            script = beforeVar + varName + afterVar;
            index = script.indexOf("${");
        }
        return script;
    }

    private double calculate(String formula) throws CommandExecutionException {

        // A fresh parser per call, so no bindings carry over between formulas except through the
        // two maps.
        JEP jeep = new JEP();
        jeep.addStandardFunctions();
        jeep.addStandardConstants();

        //首先从全局变量map里面找到当前需要使用的变量
        Iterator iter = iNormalVariableList.iterator();
        while (iter.hasNext()) {
            String varName = (String) iter.next();
            Object obj = iGlobalTempVars.get(varName);
            // A missing global fails the command, naming the formula and variable in the message.
            if (obj == null) {
                throw new CommandExecutionException("ID 为["+this.getID()+"] Calculator failed! 因为公式 " +
                                                    formula +
                                                    "中的引用的 tuple [" +
                                                    varName +
                                                    "]的在全局变量中不存在");
            }

            jeep.addVariable(varName, obj);
        }

        
        //然后从临时的this.iTempValueMap中找到需要的tuple或者COLUMN
        iter = iTempValueMap.keySet().iterator();
        while (iter.hasNext()) {
            String varName = (String) iter.next();
            Object value = iTempValueMap.get(varName);
            jeep.addVariable(varName, value);
        }
        
        jeep.parseExpression(formula);
        double value = jeep.getValue();
        // Parse and evaluation errors are read from hasError after getValue, so an invalid
        // expression raises an exception here instead of returning its value.
        if (jeep.hasError()) {
            throw new CommandExecutionException("ID 为["+this.getID()+"] Calculator failed! 因为公式 " +
                                                formula + " 有错误: " + jeep.getErrorInfo());
        }
        logMsg("计算执行没有异常","info",formula,null,null);
        return value;
    }

    private Double evalFunctions(String script, String functionName)
            		throws CommandExecutionException {
        // The script must reduce to one generated name, e.g. "${t}::${c}" to "MyVar_2_MyVar". With
        // extra text the whole string is not a key and the lookup returns null.
        String varName = stripTupleColumn(script);
        Object obj = iTempValueMap.get(varName);

        if (obj == null) {
            throw new CommandExecutionException(getClass().getName() +
                                                " id :" + getID() +
                                                "  failed! 因为 eval function 中临时变量map引用的变量TupleSet 不存在");
        }
        List list = (List)obj;
        double[] values = convertToDoubleArray(list);
        Double sum = new Double(calculateSum(values));
        // The sum is taken before sorting. Max and min read the ends of the sorted array. Example:
        // [3,1,2] gives sum 6, max 3, min 1 and average 2. An empty list gives sum 0.0 and fails
        // the other functions.
        Arrays.sort(values);
        if (values.length == 0 && !functionName.equals("sum")) {
            throw new CommandExecutionException(getClass().getName() +
                                                " id :" + getID() +
                                                "  failed! 因为 " + functionName + " 引用的TupleSet 没有数据");
        }
        if (functionName.equals("max")) {

            return new Double(values[values.length - 1]);
        }
        if (functionName.equals("min")) {

            return new Double(values[0]);
        }
        if (functionName.equals("average")) {

            double av = sum.doubleValue() / values.length;

            return new Double(av);
        }
        if (functionName.equals("sum")) {
            return sum;
        }

        // Names are compared with equals, so they are case-sensitive; any name other than max,
        // min, average or sum ends here.
        throw new CommandExecutionException(getClass().getName() +
                                            " id :" + getID() +
                                            "  failed! 因为 eval function 不支持你所定义的" +
                                            functionName +
                                            "函数。注意正确的函数必须全部小写。");
    }

    private double calculateSum(double[] numbers) {

        double total = 0.0;
        for (int i = 0; i < numbers.length; i++) {
            double d = numbers[i];
            total += d;
        }
        return total;
    }

    private double[] convertToDoubleArray(List objList) {

        // Null elements keep the default 0.0 but still count in the length: ["1.5", null, 3] gives
        // [1.5, 0.0, 3.0], so the average is 1.5. Text that is not a number makes
        // Double.parseDouble throw NumberFormatException.
        double value[] = new double[objList.size()];

        int i = 0;
        Iterator iter = objList.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            if (element != null) {
                String str = element.toString();
                double d = Double.parseDouble(str);
                value[i] = d;
            }

            i++;
        }

        return value;
    }

}
