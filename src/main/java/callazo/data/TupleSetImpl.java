package callazo.data;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import callazo.util.DefaultLogger;

public class TupleSetImpl
	implements TupleSet
{
	/**
	 * Never returns false: a schema mismatch or an out-of-range index throws.
	 */
	public boolean setTuple(int rowIndex, Tuple row)
	{
		if(assertTuple(row))
		{
			if(assertBound(rowIndex))
			{
				i_storage.set(rowIndex, row);
				return true;
			}
			else
			{
				throw new ArrayIndexOutOfBoundsException();
			}
				
		}
		else
		{
			throw new IllegalArgumentException("加入的Tuple类型不匹配");
		}
	}

	public void handleError(String msg)
		throws IllegalArgumentException
	{
		throw new IllegalArgumentException(msg);
	}
	/////////////////////////
	//storage operation

	private Vector i_storage = null; 
	
	/**
	 * @see java.util.Vector#clear()
	 */
	public void clear()
	{
		i_storage.clear();
	}

	/**
	 * @see java.util.Vector#elements()
	 */
	public Enumeration elements()
	{
		return i_storage.elements();
	}

	/**
	 * Returns the first Tuple, or null if this TupleSet is empty.
	 */
	public Tuple first()
	{
		if(i_storage.size() > 0)
		{
			return (Tuple)i_storage.get(0);
		}
		return null;
	}


	/**
	 * @see java.util.Vector#iterator()
	 */
	public Iterator iterator()
	{
		return i_storage.iterator();
	}

	/**
	 * @see java.util.Vector#remove(Object)
	 */
	public boolean remove(Tuple key)
	{
		for(Iterator iter = i_storage.iterator(); iter.hasNext();)
		{
			Tuple element = (Tuple)iter.next();
			if(element == key)
			{
				iter.remove();
				return true;
			}
		}
		return false;
	}

	/**
	 * Indent Like this:
	 * 
	 * <table>
	 * 			 <name>Test TupleSet</name>
	   			<table>
	    			 <name>embed table1</name>
	   			 <table>
	     			<name>embedded table2</name>
	   			 </table>
	    			<Tuple>...</Tuple> 
	  			</table>
	  		 <Tuple>...</Tuple>
	  * ...  ...
	  * </table>
	 */
	public String toXml(String indent)
	{
		// The schema is written before the rows, each one indented a step deeper.
		String localIndent = indent + "  ";
		StringBuffer sb = new StringBuffer();
		Iterator iter = i_storage.iterator();
		sb.append(indent + "<table>" + "\n");
		sb.append(localIndent + "<name>" + i_name + "</name>" + "\n");
		sb.append(i_schema.toXml(localIndent));
		while(iter.hasNext())
		{
			Tuple element = (Tuple)iter.next();
			sb.append(element.toXml(localIndent));
		}
		sb.append("\n" + indent + "</table>");
		return sb.toString();
	}

	private Schema i_schema = null;
	private String i_name = null;
	protected long i_timeStamp;
	
	/**
	 * Link supporting
	 */
	private TupleSet i_firstTS = null;
	
	private TupleSet i_nextTS = null;

	/**
	 * return true if this object has same schema,
	 * and count of rows equals other table.
	 */
	public boolean compare(TupleSet ts)
	{
		boolean result = false;
		if(size() != ts.size())
		{
			return result;
		}
		result = i_schema.compare(ts.getSchema());
		if(!result)
		{
			return false;
		}
		return true;
	}

	/**
	 * Compare all the values in the slot
	 * 
	 * @return true if all the value and schema are the same.
	 */
	public boolean compareValues(TupleSet ts)
	{
		if(ts == null)
		{
			return false;
		}
		if(this == ts)
		{
			return true;
		}
		boolean result = compare(ts);
		if(!result)
		{
			return false;
		}
		int size = size();
		for(int i = 0; i < size; i++)
		{
			Tuple t1 = getTuple(i);
			Tuple t2 = ts.getTuple(i);
			result = t1.compareValues(t2);
			if(!result)
			{
				return false;
			}
		}
		return result;
	}
	
	/**
	 * add tuple to this tupleset
	 */
	public final boolean addTuple(Tuple t)
	{
		checkType(t);
		return i_storage.add(t);
	}

	public void checkType(Tuple t)
	{
		if(!t.getSchema().compare(getSchema()))
		{
			throw new IllegalArgumentException("要加入Tuple 的Schema类型不同");
		}
	}
	
	/**
	 * add ts to itself.
	 * return true if successfully added.
	 */
	public final boolean add(TupleSet ts)
	{
		// An empty argument returns true without touching the schema.
		if(this == ts)
		{
			throw new IllegalArgumentException("不能将自己加到自己");
		}
		if(ts.size() == 0)
		{
			return true;
		}
		Schema s = getSchema();
		if(s == null)
		{
			setSchema(ts.getSchema());
		}
		if(!s.compare(ts.getSchema()))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("Incompatible schema between self " + s);
			sb.append(" and argument ts ");
			sb.append(ts.getSchema());
			throw new IllegalArgumentException(sb.toString());
		}
		Iterator iter = ts.iterator();
		while(iter.hasNext())
		{
			addTuple((Tuple)iter.next());
		}
		return true;
	}
	
	/**
	 * Add a new link to the TupleSet,
	 * 
	 * for we use a singlelink list to contain all the TupleSet in the chain,
	 * assume that try to add a collection named C (may contain more than one TupleSet) to L1(original TS),
	 * and call L1.addLink(C),
	 * if we call L1.setFirstTupleSet(C),
	 * all the LinkTS's first TS be set to C (or C.getFirstTS if C contain more than one TS).
	 * so we call C.setFirstTS() in L1.addLink().
	 */
	public final void addLink(TupleSet newTupleSet)
	{
		// Walks to the tail of this chain, then hangs the head of the other chain there. Every
		// chain member must be a TupleSetImpl because of the cast.
		TupleSet newNext = null;
		TupleSetImpl last = this;
		while(last.i_nextTS != null)
		{
			last = (TupleSetImpl)last.i_nextTS;
		}
		
		TupleSet nextFirst = newTupleSet.getFirstTupleSet();
		newNext = nextFirst;
		// Every set in the appended chain gets this chain's head as its first set. The walk throws
		// if this set is already part of that chain.
		while(newNext != null)
		{
			if(newNext == this)
			{
				throw new RuntimeException("不能把自己连接到自己");
			}
			newNext.setFirstTupleSet(getFirstTupleSet());
			newNext = newNext.nextTupleSet();
		}
		last.i_nextTS = nextFirst;
	}

	/** Returns if has more TupleSet */
	public final boolean hasMoreTupleSet()
	{
		return i_nextTS != null;
	}
	
	/** Returns the next TupleSet in linked list */
	public final TupleSet nextTupleSet()
	{
		return i_nextTS;
	}
	
	/** Returns the first TS in the list, itself if no first TS has been set */
	public final TupleSet getFirstTupleSet()
	{
		if(i_firstTS == null)
		{
			return this;
		}
		return i_firstTS;
	}
	
	
	public final String toString()
	{
		String name = getName();
		// Falls back to the class name when no name is set.
		return name == null ? getClass().getName() : name;
	}
	
	public final void setName(String name)
	{
		i_name = name;
	}

	public  final String getName()
	{
		return i_name;
	}
	
	public int size()
	{
		return i_storage.size();
	}
	
	/**
	 * The schema is locked once a set holds it. Sets made by sort, clone and removeTuples share
	 * this same schema instance.
	 */
	private void setSchema(Schema schema)
	{
		i_schema = schema;
		i_schema.setLocked(true);
	}
	
	public final Schema getSchema()
	{
		return i_schema;
	}
	

	/**
	 * Removes the given tuple (the same instance) from this table.
	 * 
	 * @param t 
	 * @return true if the tuple has been removed, false if no thing changed.
	 */
	public boolean removeEqual(Tuple t)
	{
		return remove(t);
	}
	
	//////////////////////////////////
	// Constructors
	//////////////////////////////////
	private TupleSetImpl()
	{
		i_storage = new Vector();
	}
	
	public TupleSetImpl(Schema schema)
	{
		this();
		setSchema(schema);
	}

	/////////////////////////////
	// Value seting & getting
	public boolean setValue(int row, int col, Object val)
	{
		Tuple t = getTuple(row);
		if(t == null)
		{
			return false;
		}
		boolean rc = t.set(col, val);
		return rc;
	}
	
	/**
	 * @see callazo.data.TupleSet#getTuple(int)
	 */
	public Tuple getTuple(int i)
	{
		if(assertBound(i))
		{
			return (Tuple)i_storage.get(i);
		}
		return null;
	}

	/**
	 * @see callazo.data.TupleSet#getValue(int, int)
	 */
	public Object getValue(int row, int col)
	{
		Tuple t = getTuple(row);
		if(t != null)
		{
			return t.at(col);
		}
		return null;
	}
	
	/**
	 * Removes at the same index each time because later rows shift down. For example, row 2 and
	 * count 3 remove the original rows 2, 3 and 4. Past the end, nothing more is collected.
	 */
	public TupleSet removeTuples(int row, int count)
	{
		TupleSet ts = new TupleSetImpl(i_schema);
		for(int i = row; i < row + count; i++)
		{
			Tuple t = removeTupleAt(row);
			if(t != null)
			{
				ts.addTuple(t);
			}
		}
		return ts;
	}
	/**
	 * @see callazo.data.TupleSet#removeTupleAt(int)
	 */
	public Tuple removeTupleAt(int i)
	{
		Tuple oldTuple = null;
		if(assertBound(i))
		{
			oldTuple = (Tuple)i_storage.remove(i);
		}
		return oldTuple;
	}

	/**
	 * Returns null and stores nothing when i is out of range. A schema mismatch throws before the
	 * slot is written.
	 */
	public Tuple replaceTuple(int i, Tuple obj)
	{
		Tuple oldTuple = null;
		if(assertBound(i))
		{
			oldTuple = getTuple(i);
			checkType(obj);
			i_storage.set(i, obj);
		}
		return oldTuple;
	}
	/**
	 * @see callazo.data.TupleSet#insertTuple(int, callazo.data.Tuple)
	 */
	public boolean insertTuple(int position, Tuple tuple)
	{
		if(assertBound(position))
		{
			checkType(tuple);
			i_storage.insertElementAt(tuple, position);
		}
		else
		{
			addTuple(tuple);
		}
		return true;
	}

	/**
	 * 检查参数所指的位置是否小于可使用行数
	 * @param index 要检查的位置
	 * @return Check result
	 */
	private boolean assertBound(int index)
	{
		return index < size();
	}
	
	/**
	 * 检查参数Tuple的类型是否同TupleSet的Schema一致,
	 * TheTupleSet是只能加入同Schema的Tuple的
	 * @param t 准备加入的Tuple
	 * @return Check result
	 */
	private boolean assertTuple(Tuple t)
	{
		Schema tupleSm = t.getSchema();
		return getSchema().compare(tupleSm);
	}
	
	public void setFirstTupleSet(TupleSet first)
	{
		i_firstTS = first;
	}
	
	/** 
	 * Sort all the TupleSet, and return a TupleSet.
	 * Sort from left to right, until for last column.
	 */
	public TupleSet sort(int[] indis, boolean asc)
	{
		// An empty index array is rejected.
		if(indis.length < 1)
		{
			throw new IllegalArgumentException("排序的列Index 不能小于1");
		}

		TupleSet sortedTupleSet = new TupleSetImpl(i_schema);
		int index = indis[0];
		TupleSet firstTS = sort(index, asc);
		for(TupleSet ts = firstTS; ts != null; ts = ts.nextTupleSet())
		{
			TupleSet result = null;
			if(indis.length > 1)
			{
				// If have sub layers, sort next layer
				int[] nextIndice = new int[indis.length - 1];
				System.arraycopy(indis, 1, nextIndice, 0, indis.length - 1);
				result = ts.sort(nextIndice, asc);
			}
			else
			{
				result = ts;
			}
			sortedTupleSet.add(result);
		}
		return sortedTupleSet;
	}

	/**
	 * Groups the rows into one new TupleSet per distinct value of column dis and returns the head
	 * of that linked chain. For example, values 3, 1, 3, 2 sorted ascending give the groups [1],
	 * [2], [3, 3]. An empty set returns itself.
	 */
	private TupleSet sort(int dis, boolean asc)
	{
		ColumnDef cd = i_schema.getColumnDef(dis);
		if(!cd.isSortable())
		{
			throw new IllegalArgumentException("这个列是不能排序的。");
		}
		if(size() == 0)
		{
			return this;
		}
		Iterator it = iterator();
		// The TreeSet keeps each distinct non-null value once, in natural order, so the column
		// values must be mutually comparable.
		TreeSet ts = new TreeSet();
		while(it.hasNext())
		{
			Tuple t = (Tuple)it.next();
			Object value = t.at(dis);
			if(value != null)
				ts.add(value);
		}
		Object[] array = ts.toArray();

		TupleSet root = null;
		for(int i = 0; i < array.length; i++)
		{
			TupleSet newTS  = new TupleSetImpl(i_schema);
			if(root == null)
			{
				root = newTS;
			}
			else
			{
				root.addLink(newTS);
			}
			// Descending order reads the same sorted array from its end.
			int index = asc ? i : (array.length - 1 - i);
			Object value = array[index];
			for(int tupleIndex = 0; tupleIndex < size(); tupleIndex ++)
			{
				Tuple curt =  getTuple(tupleIndex);
				// The visible flag marks rows that are already placed, so no row lands in two
				// groups.
				if(curt.isVisible() && (value.equals(curt.get(dis))))
				{
					curt.setVisible(false);
					newTS.addTuple(curt);
				}
			}
		}
		
		// Rows still visible here did not equal any sorted value (rows with a null value, or rows
		// that were already invisible on entry). They are collected into one trailing group.
		TupleSet newTS = new TupleSetImpl(i_schema);
		for(int tupleIndex = 0; tupleIndex < size(); tupleIndex ++)
		{
			Tuple curt =  getTuple(tupleIndex);
			if(curt.isVisible())
			{
				curt.setVisible(false);
				newTS.addTuple(curt);
			}
		}
		if(newTS.size() > 0)
		{
			root.addLink(newTS);
		}
		// Every row in the chain is made visible again. Without this, the rows would stay hidden
		// after sorting. The loop relies on root being non-null, which holds because the set is
		// not empty.
		TupleSet next = root;
		do
		{
			for(Iterator iter = next.iterator(); iter.hasNext();)
			{
				Tuple t = (Tuple)iter.next();
				t.setVisible(true);
				
			}
			next = next.nextTupleSet();
		}
		while(next != null);
		return root;
	}

	/**
	 * Each row is cloned, but the link fields are not copied, so the clone stands alone.
	 */
	public Object clone()
	{
		TupleSet newTupleSet = new TupleSetImpl(i_schema);
		newTupleSet.setName(getName());
		for(int i = 0; i < size(); i++)
		{
			Tuple t = getTuple(i);
			Tuple newTp = (Tuple)t.clone();
			newTupleSet.addTuple(newTp);
		}
		return newTupleSet;
	}
	
	/**
	 * A null value matches the first row whose cell is null.
	 */
	public Tuple findFirstMatch(Object value, int column)
	{
		Iterator it = iterator();
		while(it.hasNext())
		{
			Tuple tuple = (Tuple)it.next();
			Object obj = tuple.get(column);
			if(obj == null)
			{
				if(value == null)
				{
					return tuple;
				}
				continue;
			}
			if(obj.equals(value))
			{
				return tuple;
			}
		}
		return null;
	}
	
	public List getColumData(String columnName)
	{
		List list = new ArrayList();
		for (int i = 0; i < i_storage.size(); i++)
		{
			Tuple t = (Tuple)i_storage.get(i);
			Object obj = t.get(columnName);
			list.add(obj);
		}
		return list;
	}
	
	
	public static void main(String[] args)
	{
		TupleSet table = getTestData();
		TupleSet table2 = new TupleSetImpl(table.getSchema());
		table2.add(table);
		DefaultLogger.instance().log(table2.toXml(""));
		System.err.println(table2.compare(table));
		DefaultLogger.instance().log(table.first().toXml(""));
	}

	/**
	 * 
	 * @return a test data
	 */
	public static TupleSet getTestData()
	{
		// Test schema
		ColumnDef cd = new ColumnDef("test 1", ColumnDef.STRING, false);
		ColumnDef cd2 = new ColumnDef("test 2", ColumnDef.INTEGER, true);
		// Embedded table
		Schema embedS = new Schema("Embeded schema");
		embedS.addColumnDef(cd);
		embedS.addColumnDef(cd2);
		ColumnDef cd3 = new ColumnDef("test 3", ColumnDef.TUPLESET, false, embedS);
		Schema s = new Schema("test schema");
		s.addColumnDef(cd);
		s.addColumnDef(cd2);
		s.addColumnDef(cd3);

		Tuple embedRow = new TupleImpl(embedS);
		embedRow.set("test 1", "Sunnydale");
		embedRow.set("test 2", new Integer(999));
		
		Tuple embedRow2 = new TupleImpl(embedS);
		embedRow2.set("test 1", "Technology Last forever");
		embedRow2.set("test 2", new Integer(888));
		
		
		TupleSet emTable = new TupleSetImpl(embedS);
		emTable.addTuple(embedRow);
		emTable.addTuple(embedRow2);

		// prepare data
		
		Tuple row = new TupleImpl(s);
		row.set(0, "hello");
		row.set(1, new Integer(5));
		row.set("test 3", emTable);

		TupleSet table = new TupleSetImpl(s);
		table.setName("Test TupleSet");
		// The same row instance is added twice.
		table.addTuple(row);
		table.addTuple(row);

		DefaultLogger.instance().log(emTable.getValue(1, 0).toString());
		
		DefaultLogger.instance().log(((Tuple)row.clone()).toXml(""));
		return table;
	}
}
