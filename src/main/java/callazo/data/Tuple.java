package callazo.data;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Tuple 表示结构化数据的行。Tuple 有一个结构（Schema）和一组数据。
 * Tuple 的操作有get(),set(),compare(Tuple t) 等
 *
 * 注意 符合的Tuple 数据类型为Tuple 或者 TupleSet
 *
 */

public interface Tuple extends Cloneable,Serializable{
	/**
	 * 返回Tuple 的文本描述
	 * @return
	 */
	public String toString();
	
	/**
	 * 返回Tuple的XML表示
	 * @param indent
	 * @return
	 */
	public String toXml(String indent);
	
	/**
	 * 返回所有tuple数据的enumeration.
	 * 在tuple 中  enuemration 返回的对象为数据元素（column值）, 顺序就是column顺序。
	 *
	 * @return
	 */
	Enumeration enumeration();
	
	/**
	 * 返回 tuple 的拷贝；
	 * @return
	 */
    Object clone();
    
    /**
     * 比较当前对象与指定的tuple是否相同
     * @param t2
     * @param icies
     * @return
     */
    boolean compare(Tuple t2, int[] icies);
    
    /**
     * 比较当前tuple与指定的tuple值是否相同
     * @param t
     * @return
     */
    boolean compareValues(Tuple t);
    
    /**
     *  返回其对应的Schema 对象。
     *  通常，所有的Tuple 都有对应的Schema 对象，并通过此方法提供。
     *  没有对应的Schema的 Tuple 是非法数据。
     * @return Schema 空或者实际的Schema 变量。
     */
    Schema getSchema();
    
    /**
     * 返回tuple 列（column）的数目。
     * @return
     */
    int size();
	
    
    /**
     * 设置第i列的值为value
     * @param i  表示列的序号
     * @param value 表示指定序号中存储的值
     * @return
     */
    boolean set(int i, Object value);
    
    
    /**
     * 设置名称为"name" 列的值为value
     * @param name
     * @param value
     * @return
     */
    boolean set(String name, Object value);
    
    /**
     * 返回第i 列的值
     * @param i
     * @return
     */
    Object get(int i);
    
    
    /**
     * 返回名称为name 列的值
     * @param name
     * @return
     */
    Object get(String name);
    
    /**
     * 返回第i 列的值
     * 如果有错误出现（数组越界），at()会抛出数组越界的异常.
     * @param i
     * @return
     */
    Object at(int i);
    
    /**
     * 判断第i 列是否是key
     * @param i
     * @return
     */
    boolean key(int i);
	
    /**
     * 返回列名为"name"的列序号
     * @param name
     * @return
     */
    int index(String name);
    
    
    /**
     * 设置Tuple 的名称索引
     * @param index 名称索引
     */
    void setNameIndex(int index);
    
    
	/**
	 * 获取tuple 的名称(显示用)
	 * @return 名称
	 */
	String getName();
	
	
	/**
	 * 返回tuple是否可见
	 * @return
	 */
	boolean isVisible();
	
	/**
	 * 返回tuple是否可用
	 * @return
	 */
	boolean isEnabled();
	
	/**
	 * 设置tuple是否可用
	 * @param enable
	 */
	void setEnabled(boolean enable);
	
	/**
	 * 设置tuple 是否可见（显示）
	 * @param v
	 */
	void setVisible(boolean v);
	
	/**
	 * 是否是默认的Tuple
	 * @return 当且仅当 Tuple实际对象为 缺省对象是 为true , 其他情况为 false
	 */
	public boolean isDefault();
	
	/**
	 * 设置tuple 是否是默认的tuple
	 * @param v  布尔值 true 或者false
	 */
	public void setIsDefault(boolean v);
}
