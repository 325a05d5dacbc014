/*
 * Walks a Tuple's elements by index, starting at zero, through the Enumeration interface. The size
 * is read once in the constructor, so elements added later are not visited.
 */
package callazo.data;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class RowEnumeration implements Enumeration
{
	private int i_numElements;
	private int i_cursor;
	private Tuple i_myTuple;

	public RowEnumeration( Tuple t )
	{
		i_numElements = t.size(); 
		i_myTuple = t;
		i_cursor = 0;
	}

	public boolean hasMoreElements()
	{
		return ( i_cursor < i_numElements );
	}
	
	public Object nextElement() throws NoSuchElementException
	{
		if( i_cursor < i_numElements )
			return i_myTuple.get( i_cursor++ );
		else
			throw new NoSuchElementException();
	}
}
