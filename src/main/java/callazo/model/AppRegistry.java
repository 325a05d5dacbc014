/*
 * Single process-wide store of shared key-value properties, reached only through instance().
 */
package callazo.model;

import java.util.Hashtable;
import java.util.Map;

/**
 * 保存需要全局共享的变量及其值
 *
 */
public final class AppRegistry {

    private static AppRegistry s_AppRegistry = null;
    private Map iData = null;

    private AppRegistry() {
        iData = new Hashtable();
    }

    /**
     *
     * @return 一个唯一实例对象
     */
    public static AppRegistry instance() {
        if (s_AppRegistry == null) {
            s_AppRegistry = new AppRegistry();
        }
        return s_AppRegistry;
    }

    /**
     * 向Hashtable中添加全局变量
     * @param key
     * @param value
     */
    public void addProp(Object key, Object value) {
        iData.put(key, value);
    }

    /**
     * 返回某个全局变量的值
     * @param key 变量名
     * @return Object
     */
    public Object getProp(Object key) {
        return iData.get(key);
    }
}
