/*
 * Pairs a class name with a script text; DefaultProcessor builds a handler by loading that class
 * and handing the handler the script.
 */
package callazo.model;

/**
 * 这是一个处理器的模型，包含
 * 1. 一个类型(classname)
 * 2. 一段脚本
 */
public class ShellableModel {
  private String iClassName = null;
  private String iShellScript = null;
  public ShellableModel(String className, String shellScript) {
    iClassName = className;    
    iShellScript= shellScript;
  }
  public String getClassName() {  
    return iClassName;
  }

  public String getShellScript() {
    return iShellScript;
  }
}
