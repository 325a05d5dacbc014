/*
 * Caches parsed report-definition documents in one shared registry. getReportDef parses a file the
 * first time its absolute path is requested and returns the stored document afterwards.
 * getBeanType searches that document's beans by name.
 */
package callazo.excel;

import cn.sud.reportDef.BeanType;
import cn.sud.reportDef.ReportDefDocument;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import org.apache.xmlbeans.XmlException;

/**
 * 配置信息注册
 */
public final class ReportRegistry {

    private static ReportRegistry s_RDR = null;
    private Map iDefMap = null;

    private ReportRegistry() {
        iDefMap = new Hashtable();
    }
    /**
     * The registry is created on the first call and the same object is returned on every later
     * call.
     */
    public static ReportRegistry instance() {
        if (s_RDR == null) {
          s_RDR = new ReportRegistry();
        }
        return s_RDR;
    }
    /**
     * 加载报表模板
     * @param xmlFile File
     * @return ReportDefDocument
     */
    private synchronized ReportDefDocument load(File xmlFile) throws XmlException, IOException {
      return ReportDefDocument.Factory.parse(xmlFile);
    }
    /**
     * 从注册表中获取或加载后返回
     * @param xmlFile File
     * @return ReportDefDocument
     */
    public ReportDefDocument getReportDef(File xmlFile) throws XmlException, IOException {
      // Keyed by absolute path, so relative and absolute names for one file share an entry;
      // changes made to the file after the first load are not seen.
      String key = xmlFile.getAbsolutePath();
      Object obj = iDefMap.get(key);
      if (obj == null) {
        obj = load(xmlFile);
        iDefMap.put(key, obj);
      }
      return (ReportDefDocument) obj;
    }

    /**
     * Returns the first bean with that name, or null when none matches.
     */
    public BeanType getBeanType(File xmlFile,String beanName) throws XmlException, IOException{
      ReportDefDocument rdd = getReportDef(xmlFile);
      BeanType[] beans = rdd.getReportDef().getBeanArray();
      for (int i = 0; i < beans.length; i++) {
        BeanType type = beans[i];
        if(type.getName().equals(beanName)){
          return type;
        }
      }
      return null;
    }
}
