/*
 * Keeps a static map from action names to ActionModel objects built from the action elements of
 * one global XML file. setGlobal must be called first: it records the path and the File, then
 * loads at once. getActionModel reads the map, and on a miss re-reads the whole file once before
 * returning null. reload empties the map before load refills it, so actions dropped from the file
 * also drop out.
 */
package callazo.controller;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import callazo.model.ActionModel;

public class GlobalModelFactory {
	/* 保存全局配置中的模型和名称对
	 * Key是模型名称，Value是对应的ActionModel
	 */
	private static Map s_ModelMap = new HashMap();
	
	/* 全局的模型XML文件
	 */
	private static String s_GlobalXml = null;
	private static File s_GlobalFile = null;
	
	/* 将s_GlobalXml设成xml并更新s_ModelMap
	 */
	public static void setGlobal(String xml) throws Throwable {
		s_GlobalXml = xml;
		s_GlobalFile = new File(s_GlobalXml);
		reload();
	}
	
	public static void setGlobal(File file) throws Throwable {
		s_GlobalFile = file;
		s_GlobalXml = file.getAbsolutePath();
		reload();
	}
	
	/* 解析全局XML文件，获取其中对模型的记录
	 */
	public static void load() throws Throwable {
		FileInputStream fis = new FileInputStream(s_GlobalFile);
		try {
	        SAXBuilder builder = new SAXBuilder();
	        /* 不解析外部实体
	         */
	        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        Document doc = builder.build(fis);
	        Element root = doc.getRootElement();
	        
	        // Only direct children of the root named action are read; nested or differently named
	        // elements are ignored.
	        List actions = root.getChildren("action");
	        
	        for(Iterator iter = actions.iterator(); iter.hasNext();) {
	            Element actionNode = (Element)iter.next();
	            
	            String xml = actionNode.getAttributeValue("xml");
	            String actionName = actionNode.getAttributeValue("name");
	            
	            String taskType = actionNode.getAttributeValue("tasktype");
				ActionModel am = new ActionModel(actionName, taskType, xml);
				// A later action with the same name replaces an earlier one, so the last duplicate
				// in the file wins; a missing name attribute is stored under a null key.
				s_ModelMap.put(actionName, am);
	        }
		}
		finally {
			fis.close();
		}
	}
	
	/* 根据actionName获取对应的ActionModel
	 */
	public static ActionModel getActionModel(String actionName) throws Throwable {
		ActionModel am = (ActionModel)s_ModelMap.get(actionName);

		/* 有可能这是一个新的模型，这时候就要从新读入了
		 */
		if (am == null) {
			reload();
			// If the name is still absent after the reload, null is returned; parse or I/O
			// failures in reload are thrown instead.
			am = (ActionModel)s_ModelMap.get(actionName);
		}
		return am;
	}
	
	/* 刷新全局设置
	 */
	public static void reload() throws Throwable {
		s_ModelMap.clear();
		load();
	}
}
