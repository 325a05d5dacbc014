/*
 * Reads a process definition XML document with JDOM and turns it into a ProcessModel in one pass
 * during construction. load walks the root's children in a fixed order and hands each command,
 * task and condition element to a helper. Each helper builds the matching model object and adds it
 * to the shared iProcessModel field. Every failure in either constructor is printed and rethrown
 * wrapped in ProcessFactoryException, so callers see one exception type. After construction,
 * getProcessModel returns the built model.
 */
package callazo.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import callazo.proc.IProcessor;
import callazo.proc.ProcessorException;
import callazo.util.Debug;

public class ProcessModelFactory {
	
	private String iFilePath = null;
	
	private InputStream iInputStream = null;
	
	/**
	 * <code>ProcessModel</code>
	 */
	private ProcessModel iProcessModel = null;
	
	/**
	 * Owns the stream it opens: the finally block closes it whether load succeeds or fails.
	 */
	public ProcessModelFactory(String filePath) throws ProcessFactoryException {
		iFilePath = filePath;
		File f = new File(filePath);
		try {
			iInputStream = new FileInputStream(f);
			load(iInputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new ProcessFactoryException(e);
		} catch (JDOMException e) {
			e.printStackTrace();
			throw new ProcessFactoryException(e);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new ProcessFactoryException(e);
		} finally {
			// A failure while closing is ignored, so it cannot hide an exception already being
			// thrown or turn a successful load into a failure.
			if (iInputStream != null) try { iInputStream.close(); } catch (IOException e) { }
		}
	}
	
	/**
	 * @param inputStream process definition XML
	 * @throws ProcessFactoryException
	 */
	public ProcessModelFactory(InputStream inputStream) throws ProcessFactoryException {
		// The caller keeps ownership of inputStream; this constructor never closes it.
		iInputStream = inputStream;
		try {
			load(inputStream);
		} catch (JDOMException e) {
			e.printStackTrace();
			throw new ProcessFactoryException(e);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new ProcessFactoryException(e);
		}
	}

	public ProcessModel getProcessModel() {
		return iProcessModel;
	}
	
	/**
	 * The schema name is read first because the model is created from it, followed by desc, the
	 * processor, listeners, pre-handlers, post-handlers, commands, tasks and conditions.
	 * getChildText and getAttributeValue return null when the element or attribute is absent, so
	 * missing fields end up null in the model rather than failing here.
	 */
	private void load(InputStream io) throws JDOMException, IOException, 
									ClassNotFoundException, InstantiationException, IllegalAccessException, ProcessorException{
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Also skips fetching any external DTD named in the document, so parsing reads only the
		// given stream.
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = builder.build(io);
		Element root = doc.getRootElement();
		String schemaName = root.getChildText("schema");
		iProcessModel = new ProcessModel(schemaName);
		String desc = root.getAttributeValue("desc");
		iProcessModel.setDescription(desc);
		
		String processorClass = root.getChildText("processor");
		// The processor element is optional; an empty one still reaches makeProcessor and fails in
		// Class.forName.
		if(processorClass != null) {
			makeProcessor(processorClass);
		}
		List listeners = root.getChildren("listener");
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			Element listenerNode = (Element) iter.next();
			iProcessModel.addListener(listenerNode.getText());
		}
		List prehandlers = root.getChildren("prehandler");
		Iterator iter1 = prehandlers.iterator();
		while (iter1.hasNext()) {
			Element prehdNode = (Element) iter1.next();
			String className = prehdNode.getAttributeValue("class");
			String shell = prehdNode.getText();
			iProcessModel.addPreHandler(new ShellableModel(className, shell));
		}
		List posthandlers = root.getChildren("posthandler");
		Iterator iter2 = posthandlers.iterator();
		while (iter2.hasNext()) {
			Element postHdNode = (Element) iter2.next();
			String className = postHdNode.getAttributeValue("class");
			String shell = postHdNode.getText();
			iProcessModel.addPostHandler(new ShellableModel(className, shell));
		}
		// Tasks and conditions store referenced command IDs as plain strings; nothing in this
		// factory checks that a refid names a defined command.
		List commands = root.getChildren("command");
		Iterator iter3 = commands.iterator();
		while (iter3.hasNext()) {
			Element cmdEmt = (Element) iter3.next();
			makeCommand(cmdEmt);
		}
		
		List tasks = root.getChildren("task");
		Iterator iter4 = tasks.iterator();
		while (iter4.hasNext()) {
			Element taskEmt = (Element) iter4.next();
			makeTask(taskEmt);
		}
		
		// Conditions go into a HashMap by id, so a later condition with the same id replaces the
		// earlier one.
		List conds = root.getChildren("condition");
		Iterator iter5 = conds.iterator();
		while (iter5.hasNext()) {
			Element element = (Element) iter5.next();
			processCondition(element);
		}
	}

	/**
	 * @param cmdEmt
	 * 
	 * make command
	 */
	private void makeCommand(Element cmdEmt) {
		// id, type and class come from attributes, while name, desc and bsh come from child text;
		// sql, script and tuple children are then added in document order.
		String id = cmdEmt.getAttributeValue("id");
		String type = cmdEmt.getAttributeValue("type");
		String className = cmdEmt.getAttributeValue("class");
		String name = cmdEmt.getChildText("name");
		String desc = cmdEmt.getChildText("desc");
		String bsh = cmdEmt.getChildText("bsh");
		CommandModel cmdModel = new CommandModel(id, type, className);
		cmdModel.setName(name);
		cmdModel.setDesc(desc);
		cmdModel.setBsh(bsh);
		List sqls = cmdEmt.getChildren("sql");
		Iterator iter = sqls.iterator();
		while (iter.hasNext()) {
			Element sqlelement = (Element) iter.next();
			makeSQL(cmdModel, sqlelement);
		}
		
		List scripts = cmdEmt.getChildren("script");
		Iterator iter1 = scripts.iterator();
		while (iter1.hasNext()) {
			Element scptEmt = (Element) iter1.next();
			makeScripts(cmdModel, scptEmt);
		}
		
		List tuples = cmdEmt.getChildren("tuple");
		Iterator iter2 = tuples.iterator();
		while (iter2.hasNext()) {
			Element tupleTxt = (Element) iter2.next();
			makeTupleText(cmdModel, tupleTxt);
		}
		
		iProcessModel.addCommand(cmdModel);
	}

	private void processCondition(Element ele) {
		String id = ele.getAttributeValue("id");
		String className = ele.getAttributeValue("class");
		ConditionModel cm = new ConditionModel(id);
		cm.setClassObj(className);
		List cmdIds = ele.getChildren("command");
		Iterator iter = cmdIds.iterator();
		while (iter.hasNext()) {
			Element element = (Element) iter.next();
			String cmdRefId = element.getAttributeValue("refid");
			cm.getCmdList().add(cmdRefId);
		}
		iProcessModel.getConditionList().put(id, cm);
	}

	/**
	 * @param modelContainer
	 * @param sqlEmt
	 */
	private void makeSQL(ISQLable modelContainer, Element sqlEmt) {
		String sqlType = sqlEmt.getAttributeValue("sqltype");
		String sqlText = sqlEmt.getChildText("script");
		String globalVar = sqlEmt.getAttributeValue("globalvar");
		List paramters = sqlEmt.getChildren("param");
		SQLModel sqlModel = new SQLModel(sqlType, sqlText);
		sqlModel.setGlobalVar(globalVar);
		Iterator iter = paramters.iterator();
		while (iter.hasNext()) {
			Element paraElement = (Element) iter.next();
			makeParameters(sqlModel, paraElement);
		}
		modelContainer.addSql(sqlModel);
	}

	private void makeParameters(SQLModel model, Element paraElement) {
		String dataType = paraElement.getAttributeValue("datatype");
		// The text is taken as written, including surrounding whitespace, since getText does not
		// trim.
		String paramValue = paraElement.getText();
		ParameterModel pm = new ParameterModel(dataType, paramValue);
		model.addParameter(pm);
	}
	
	private void makeScripts(CommandModel cmdModel, Element scptEmt) {
		// Unlike an sql element, a script element holds its formula as its own text.
		String formulaText = scptEmt.getText();
		String formulaType = scptEmt.getAttributeValue("type");
		String globalVar = scptEmt.getAttributeValue("globalvar");
		String dataType = scptEmt.getAttributeValue("datatype");
		FormulaModel fm = new FormulaModel(formulaType, globalVar, formulaText);
		fm.setDataType(dataType);
		cmdModel.addScript(fm);
	}
	
	private void makeTupleText(CommandModel cmdModel, Element tupleTxtEmt) {
		String tupleName = tupleTxtEmt.getAttributeValue("tuple_name");
		String tupleRef = tupleTxtEmt.getAttributeValue("tupleref");
		String schema = tupleTxtEmt.getAttributeValue("schema");
		String tableName = tupleTxtEmt.getAttributeValue("tablename");
		String isTupleSet = tupleTxtEmt.getAttributeValue("is_tupleset");
		TextTupleModel ttModel = new TextTupleModel(tupleName, schema, tupleRef, tableName);
		ttModel.setIsTupleSet(isTupleSet);
		List columns = tupleTxtEmt.getChildren("column");
		// Only the first sql child is used; getChild returns null when there is none, and the
		// tuple model then gets no SQL.
		Element sqlEmt = tupleTxtEmt.getChild("sql");
		if(sqlEmt != null) {
			makeSQL(ttModel, sqlEmt);
		}
		Iterator iter = columns.iterator();
		while (iter.hasNext()) {
			Element columnEmt = (Element) iter.next();
			String columnName = columnEmt.getAttributeValue("name");
			String columnValue = columnEmt.getText();
			String columnType = columnEmt.getAttributeValue("datatype");
			ttModel.addColumnInfo(columnName, columnValue, columnType);
		}
		cmdModel.addTupleTxtModel(ttModel);
	}

	/**
	 * Each command child becomes a RunTimeCommnadDef. Its constructor splits the depends attribute
	 * into IDs, while runindex, trans and conditionId stay raw strings.
	 */
	private void makeTask(Element taskEmt) {
		
		String taskType = taskEmt.getAttributeValue("type");
		TaskModel taskModel = new TaskModel(taskType);
		String taskDesc  = taskEmt.getAttributeValue("desc");
		taskModel.setTaskDesc(taskDesc);
		List commands = taskEmt.getChildren("command");
		Iterator iter = commands.iterator();
		while (iter.hasNext()) {
			Element element = (Element) iter.next();
			String cmdID = element.getAttributeValue("refid");
			String error_level = element.getAttributeValue("error_level");
			String depends = element.getAttributeValue("depends");
			String conditionID = element.getAttributeValue("conditionId");
			RunTimeCommnadDef rtc = new RunTimeCommnadDef(cmdID, error_level, depends);
			rtc.setConditionID(conditionID);
			String refAction = element.getAttributeValue("ref_action");
			String transInfo = element.getAttributeValue("trans");
			rtc.setTrans(transInfo);
			if(refAction != null) {
				rtc.setRefAction(refAction);
			}
			String runIndex = element.getAttributeValue("runindex");
			rtc.setRunIndex(runIndex);
			taskModel.addCommand(rtc);
		}
		iProcessModel.addTaskModel(taskModel);
	}

	/**
	 * Loads the class by name and calls its no-argument constructor. A class that is not an
	 * IProcessor fails the cast with ClassCastException, which the constructors wrap like any
	 * other failure.
	 */
	private void makeProcessor(String procClass) throws ClassNotFoundException, InstantiationException, IllegalAccessException, ProcessorException {
		
		Class objClass = Class.forName(procClass);
		Debug.println(objClass);
		Object obj = objClass.newInstance();
		IProcessor ip = (IProcessor) obj;
		// The model and processor are linked both ways. The processor gets the model before
		// commands and tasks are added, but it holds the same object, so later additions are
		// visible to it.
		iProcessModel.setProcessor(ip);
		ip.setModel(iProcessModel);
	}
	/**
	 * Loads a definition from a fixed local file and links its processor to the model again; a
	 * definition without a processor element leaves ip null here.
	 */
	public static void main(String[] args) throws Throwable {
		String file = "K:\\Demo\\config\\sample_process.xml";
		ProcessModelFactory factory = new ProcessModelFactory(file);
		ProcessModel pm = factory.getProcessModel();
		IProcessor ip = pm.getProcessor();
		ip.setModel(pm);
	}
}
