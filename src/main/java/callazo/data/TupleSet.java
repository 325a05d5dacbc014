package callazo.data;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * 二维数据表
 *
 */

public interface TupleSet extends Serializable,Cloneable{
    /**
     * 返回TupleSet 的Schema 对象。(每个TupeSet 都要有Schema 对象。
     * @return
     */
    Schema getSchema();

    /**
     * 返回TupleSet 的第一个Tuple
     * @return
     */
    Tuple first();

    /**
     *
     * @param tuple
     * @return
     */
    boolean addTuple(Tuple tuple);


    /**
     * 将标准结果集tupleSet 添加到调用者的TupleSet的最后一行。
     * 比较新旧两个结果集的Schema 是否一致，不一致不能做添加操作。
     * 一致的情况下，将参数的TupleSet 作为调用TupeSet的尾部的结点追加进去，
     * 并不会对参数结果集，进行复制操作。
     * @param tupleSet 和当前结果集具有相同Schema 的结果集
     * @return true 添加成功，false 添加失败
     */
    boolean add(TupleSet tupleSet);
    
    boolean remove(Tuple tuple);
    void clear();
   
    /**
     * 返回tupleSet 的大小
     * @return
     */
    int size();

    /**
     * 设置name of set
     * @param aString name of tupleSet
     */
    void setName(String aString);

    /**
     * 返回结果集的名称。
     * @return 结果集名称
     */
    String getName();


    /**
     * 显示tupleSet
     * @return
     */
    String toString();

    /**
     * use xml format to represent TupleSet Object
     * @param indent
     * @return
     *
     */
    String toXml(String indent);



    /**
     * 判断是否有更多的tupleSet
     *
     * @return true if there is more tupleSet
     */
    boolean hasMoreTupleSet();


    /**
     * 返回下一个TupleSet 的值
     * @return
     */
    TupleSet nextTupleSet();


    /**
     * 返回结果集第一个结点的索引tupleSet
     * @return 结果集第一个结点的索引对象
     */
    TupleSet getFirstTupleSet();


    /**
     * 添加一个新的tuple set 节在当前TupleSet 其他结点之后
     *
     * @param tupleSet TupleSet
     */
    void addLink(TupleSet tupleSet);


    /**
     * return a iterator of TupleSet
     *
     * @return Iterator
     */
    Iterator iterator();


    /**
     * TupleImpl.compareValues relies on compareValues, and TupleImpl.set relies on getSchema, for
     * TupleSet-typed columns.
     */
    Enumeration elements();


    /**
     * compare two TupleSet
     *
     * @return
     */
    boolean compare(TupleSet tupleSet);


    /**
     * compare two TupleSet values
     *
     * @param ts  TupleSet
     * @return boolean
     */
    boolean compareValues(TupleSet tupleSet);


    /**
     * 取得某一行的数据， 行号index 从0开始
     *
     * @param index 行数
     * @return Tuple
     */
    Tuple getTuple(int index);

    /**
     * Removes the tuple at the index.
     * @param idx 下标索引。（方法是基于从0开始索引计算）
     * @return 被移除的结果集
     */
    public Tuple removeTupleAt(int idx);

    /**
     * 把从一个下标开始的count个行都移除
     */
    public TupleSet removeTuples(int inIndex, int inCount);

    /**
     * 替换指定行。
     * @param insert 的tuple对象。
     * @param  index 从0开始索引
     */
    public Tuple replaceTuple(int index, Tuple inTuple);

    /**
     * 通过行列索引，设置数据对象的值。
     * @param rowIdx 索引从0开始的。
     * @param colIdx 索引从0开始的，
     * @return
     */
    public boolean setValue(int rowIdx, int colIdx, Object value);


    /**
     * 替换指定行。
     * @param insert 的tuple对象。
     * @param inIndex 从0开始索引
     */
    public boolean setTuple(int inIndex, Tuple inTuple);

    /**
     * 通过行列索引，返回Tuple 对象值。
     * @param row 索引从0开始的。
     * @param col 索引从0开始的，
     * @return
     */
    public Object getValue(int row, int col);

    /**
     * 添加Tuple的inIndex 索引。再原始inIndex所在的位以及之后的对象后移
     * @param inIndex
     * @param inTuple
     * @return
     */
    public boolean insertTuple(int inIndex, Tuple inTuple);

    /**
     * Sets the head node of the chain of result sets that getFirstTupleSet returns and that add
     * and addLink extend.
     */
    public void setFirstTupleSet(TupleSet tupleSet);

    /**
     * 通过指定的列，排序Tuple
     * @param cols 表示列的序号
     * @param ascending 标记是否升序
     */
    public TupleSet sort(int[] col, boolean ascending);
    
    /**
     * TupleImpl.clone does not call this for TupleSet columns; it copies them through Java
     * serialization, so an implementation's state must be serializable to be copied there.
     */
    public Object clone();
    /**
     * 返回指定列的值与colValue 相等的第一行
     * @param colValue
     * @param colidx
     * @return
     */
    Tuple findFirstMatch(Object colValue,int colidx);
    
    
    
    /**
     * 返回特定列的值列表
     * @param columnName 列的名称
     * @return List  类对象.
     */
	List getColumData(String columnName);


}
