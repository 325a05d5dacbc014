/*
 * Describes one column of a schema by its name, integer type code and primary-key flag. It also
 * holds the static conversions between type codes and their string names, Java classes, default
 * values, SQL types and textual values. Names map to codes through s_typeNameMap, filled in the
 * static block, and codes map back through the switch in typeToName, so adding a type means
 * touching the map and every switch together. allocate turns text into a typed value, and
 * isValidType checks an existing value against a code. compare matches two definitions and looks
 * at the schema only for tuple and tupleset columns.
 */
package callazo.data;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import callazo.util.DefaultLogger;

/**
 *
 * The ColumnDef is used to describe the schema of
 * a column the content of the column
 *
 */

public final class ColumnDef implements Cloneable, java.io.Serializable
{
	private   static final String THIS                                 = ColumnDef.class.getName();
	
	// The types and their associated string names
	public   static        final int           UNDEFINED                     = 0;
	public   static        final int           BOOLEAN                       = 1;
	public   static        final int           BYTE                          = 2;
	public   static        final int           DOUBLE                        = 3;
	public   static        final int           FLOAT                         = 4;
	public   static        final int           BIGDECIMAL                    = 5;
	public   static        final int           INTEGER                       = 6;
	public   static        final int           LONG                          = 7;
	public   static        final int           SHORT                         = 8;
	public   static        final int           STRING                        = 9;
	public   static        final int           DATE                          = 10;
	public   static        final int           CHARACTER                     = 12;
	/**
	 * VARBIN is 11 and CHARACTER is 12, so isSortable, which stops below VARBIN, excludes both of
	 * them.
	 */
	public   static        final int           VARBIN                        = 11;
	public   static        final int           TUPLE                         = 32;
	public   static        final int           TUPLESET                      = 33;
	public   static        final int           REFERENCE                     = 64;
	public   static        final int           FUNCTOR                       = 128;
	public   static        final int           THROWABLE                     = 256;

	public   static        final String        UNDEFINED_STR                 = "undefined";
	public   static        final String        BOOLEAN_STR                   = "boolean";
	public   static        final String        BYTE_STR                      = "byte";
	public   static        final String        DOUBLE_STR                    = "double";
	public   static        final String        FLOAT_STR                     = "float";
	public   static        final String        BIGDECIMAL_STR                = "bigdecimal";
	public   static        final String        INTEGER_STR                   = "integer";
	public   static        final String        LONG_STR                      = "long";
	public   static        final String        SHORT_STR                     = "short";
	public   static        final String        STRING_STR                    = "string";
	public   static        final String        CHARACTER_STR                 = "character";
	public   static        final String        DATE_STR                      = "date";
	public   static        final String        VARBIN_STR                    = "varbin";
	public   static        final String        TUPLE_STR                     = "tuple";
	public   static        final String        TUPLESET_STR                  = "tupleset";
	public   static        final String        REFERENCE_STR                 = "reference";
	public   static        final String        FUNCTOR_STR                   = "functor";

	public   static        final String        THROWABLE_STR                 = "throwable";

	// Date formatting information	
	private static final String s_defaultDateFmt = "yyyyMMdd";
	/**
	 * This formatter is shared by every allocate call on a DATE column, and the text must match
	 * this year-month-day pattern.
	 */
	private static final java.text.SimpleDateFormat s_sdf =
		new java.text.SimpleDateFormat( s_defaultDateFmt );
		
	// Attributes
	private boolean i_key;         // indicates this is part of the primary key
	private String  i_name;        // the name of the column
	private int     i_type;        // the type
	/**
	 * Only compare consults this, and only for TUPLE and TUPLESET columns; the first two
	 * constructors leave it null.
	 */
	private Schema  i_schema = null;

	public ColumnDef()
	{
	}

	public ColumnDef( final String name, final int type, final boolean key )
	{ 
		i_key = key;
		i_name = name;
		i_type = type;
	}
	
	/**
	 * The name is looked up exactly and case sensitively in s_typeNameMap, so it must equal one of
	 * the *_STR names. An unknown name stores -1 as the type, which typeToName renders as
	 * undefined.
	 */
	public ColumnDef( final String name, final String type, final boolean key )
	{ 
		i_key = key;
		i_name = name;
		int i = nameToType( type );
		i_type = i;
	}

	public ColumnDef( final String name, final int type,final boolean key,
					  final Schema  schema )
	{
		i_key    = key;
		i_name   = name;
		i_type   = type;
		i_schema = schema;
	}
	

	// Return whether or not this is a primary key
	public final boolean isKey()
	{
		return i_key;
	}

	// Get the name of the column
	public final String  name()
	{
		return i_name;
	}

	// Get the type of the column
	public final int type()
	{
		return i_type;
	}

	public final Schema  schema()
	{
		return i_schema;
	}

	/**
	 * Any code without a case in typeToName gives "undefined", and that includes UNDEFINED itself
	 * and the -1 stored for an unknown name.
	 */
	public static String getTypeName(final int t)
	{
		String stype = typeToName(t);
		return stype;
	}

	public String getTypeName()
	{
		return getTypeName(i_type);
	}

	// Return the string representation of this column definition
	public String toString()
	{
		// Builds the same element as toXml but with no indentation, and key is written as true or
		// false. For example, a key integer column id gives <col name="id" key="true"
		// type="integer" />.
		String s = "<col ";

		s += "name=\"" + i_name + "\" ";
		s += "key=\"" + String.valueOf( i_key ) + "\" ";
		s += "type=\"" + getTypeName(i_type) + "\" />";
		return s;
	}

	// Return the string representation of this column definition
	// formatted as an xml element
	public String toXml(final String indent)
	{
		// The indent is placed only before the opening tag, so a caller nests the element by
		// passing its own leading whitespace.
		String s = indent + "<col ";

		s += "name=\"" + i_name + "\" ";
		s += "key=\"" + String.valueOf( i_key ) + "\" ";
		s += "type=\"" + getTypeName(i_type) + "\" />";

		return s;
	}

	public boolean compare(final ColumnDef cd)
	{
		if( cd == null )
			return false;
			
		// The name, type code and key flag must all match before any schema is examined, and names
		// are compared case sensitively.
		boolean isEqual = i_name.equals( cd.i_name ) &&
						  i_type == cd.i_type &&
						  i_key == cd.i_key;
		if(!isEqual)
			return false;

		// if the type is a tuple or a tupleset we need to
		// check the schema objects
		if( i_type == TUPLE ||
			i_type == TUPLESET )
		{
			// Tuple schemas match when i_schema.compare returns true, or when both schemas are
			// null; for every other type the schema is ignored.
			if(i_schema != null )
			{
				isEqual = i_schema.compare( cd.schema() );
			}
			else
			{
				isEqual = ( cd.schema() == null );
			}
		}
		return isEqual;
	}

	public static boolean primaryType(final int type )
	{
		// Accepts codes 1 through 31, which covers BOOLEAN through CHARACTER, while UNDEFINED and
		// the tuple, reference, functor and throwable codes fail.
		return type >= BOOLEAN && type < TUPLE;
	}

	// A failed cast means the object does not match the type
	public static boolean isValidType( final int type, final Object obj )
	{
		// A cast that throws leaves rc false, so the result says whether obj is an instance of the
		// type's class. A null obj casts without error and counts as valid for every listed type.
		// VARBIN and REFERENCE accept any object, while FUNCTOR, UNDEFINED and unknown codes reach
		// default and give false.
		boolean rc = false;

		try
		{
			switch( type )
			{
				case BOOLEAN:
					Boolean bool = (Boolean)obj;
					rc = true;
					break;
				case BYTE:
					Byte bte = (Byte)obj;
					rc = true;
					break;
				case DOUBLE:
					Double dbl = (Double)obj;
					rc = true;
					break;
				case FLOAT:
					Float flt = (Float)obj;
					rc = true;
					break;
				case BIGDECIMAL:
					BigDecimal bd = (BigDecimal)obj;
					rc = true;
					break;
				case INTEGER:
					Integer ii = (Integer)obj;
					rc = true;
					break;
				case LONG:
					Long ll = (Long)obj;
					rc = true;
					break;
				case SHORT:
					Short ss = (Short)obj;
					rc = true;
					break;
				case STRING:
					String str = (String)obj;
					rc = true;
					break;
				case DATE:
					// DATE values are held as Calendar rather than Date, which matches allocate
					// and typeToClass.
					Calendar dte = (Calendar)obj;
					rc = true;
					break;
				case VARBIN:
					rc = true;
					break;
				case CHARACTER:
					Character cha = (Character)obj;
					rc = true;
					break;
				case TUPLE:
					Tuple tpl = (Tuple)obj;
					rc = true;
					break;
				case TUPLESET:
					TupleSet tpls = (TupleSet)obj;
					rc = true;
					break;
				case REFERENCE:
					rc = true;
					break;
				case THROWABLE:
					Throwable thr = (Throwable)obj;
					rc = true;
					break;
				default:
					rc = false;
					break;
			}
		}
		catch( ClassCastException ce )
		{
		}

		return rc;
	}

	public static int convertDBType( final int type)
	{
		// SQL types that have no case below, such as ARRAY or BLOB, leave the result UNDEFINED.
		int t = ColumnDef.UNDEFINED; 

		switch( type )
		{
			case java.sql.Types.BIT:
				t = ColumnDef.BOOLEAN;
				break;
			case java.sql.Types.TINYINT:
				t = ColumnDef.BYTE;
				break; 
			case java.sql.Types.BIGINT:
				t = ColumnDef.LONG;
				break;
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.BINARY:
				t = ColumnDef.VARBIN;
				break;
			case java.sql.Types.LONGVARCHAR:
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
				t = ColumnDef.STRING;
				break;
			case java.sql.Types.DATE:
			case java.sql.Types.TIME:
			case java.sql.Types.TIMESTAMP:
				t = ColumnDef.DATE;
				break;
			case java.sql.Types.OTHER:
				t = ColumnDef.REFERENCE;
				break;
			case java.sql.Types.REAL:
				t = ColumnDef.FLOAT;
				break;
			// SQL DOUBLE and FLOAT both become DOUBLE, while REAL becomes FLOAT.
			case java.sql.Types.DOUBLE:
			case java.sql.Types.FLOAT:
				t = ColumnDef.DOUBLE;
				break;
			case java.sql.Types.INTEGER: 
				t = ColumnDef.INTEGER;
				break;
			case java.sql.Types.SMALLINT:
				t = ColumnDef.SHORT;
				break;
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				t = ColumnDef.BIGDECIMAL;
				break;
		}

		return t;
	}

	public static Object allocate( final int type, final String buf ) 
	{
		Object obj = null;

		// Null text gives null for every type, and empty text gives null for every type except
		// STRING, which yields an empty string. This check also keeps charAt(0) in the CHARACTER
		// case from ever seeing an empty string.
		if( buf == null ||
			( buf.equals( "" ) &&
			  type != STRING ) )
			return obj;

		switch( type )
		{
			case BOOLEAN:
				// The result is true only for "true" in any letter case; any other text gives
				// false and raises no error.
				obj = new Boolean( buf );
				break;
			case BYTE:
				// The numeric constructors throw NumberFormatException for text that does not
				// parse, and that exception reaches the caller. For example, allocate(INTEGER,
				// "42") returns 42, but "4x" throws.
				obj = new Byte( buf );
				break;
			case DOUBLE:
				obj = new Double(buf);
				break;
			case FLOAT:
				obj = new Float( buf );
				break;
			case BIGDECIMAL:
				obj = new BigDecimal( buf );
				break;
			case INTEGER:
				obj = new Integer( buf );
				break;
			case LONG:
				obj = new Long( buf );
				break;
			case VARBIN:
				obj = stringToObj( buf );
				break;
			case SHORT:
				obj = new Short(buf);
				break;
			case STRING:
				obj = new String(buf);
				break;
			case CHARACTER:
				// Only the first character is kept, so "yes" becomes 'y'.
				obj = new Character( buf.charAt(0) ); 
				break;
			case DATE:
				try
				{
					// A parse failure is logged and obj stays null, so a bad date returns null and
					// does not throw.
					Date d = s_sdf.parse(buf);
					Calendar cel = Calendar.getInstance();
					cel.setTime( d );
					obj = cel;	
				}
				catch( java.text.ParseException pe )
				{
					DefaultLogger.instance().log(pe);
				}
				break;
			case THROWABLE:
				// The text is not used here; each throwable column gets a new Throwable that has
				// no message.
				obj = new Throwable();
				break;
		}

		// TUPLE, TUPLESET, REFERENCE, FUNCTOR, UNDEFINED and unknown codes have no case above and
		// return null.
		return obj;
	}
	
	// Reads a serialized object of the allowed classes from the string, or returns its raw bytes
	private static Object stringToObj( String buf )
	{
		Object obj = null;
	
		try
		{
			// The string's bytes, in the platform default charset, are read as a Java
			// serialization stream.
			java.io.ByteArrayInputStream bais = 
				new java.io.ByteArrayInputStream( buf.getBytes() );
			java.io.ObjectInputStream ois = 
				new java.io.ObjectInputStream( bais );
			// only the classes that the column types hold are read back
			ois.setObjectInputFilter( java.io.ObjectInputFilter.Config.createFilter(
				"java.lang.*;java.math.*;java.util.*;callazo.data.*;!*" ) );

			obj = ois.readObject();
		}
		catch( Exception e )
		{
			// Any failure, including a class the filter refuses or text that is not a
			// serialization stream, returns the string's raw bytes rather than null.
			obj = buf.getBytes();
		}

		return obj;
	}

	private static boolean isPrimary(final String type)
	{
		// Returns true for any registered name, undefined included, because nameToType returns -1
		// only for names missing from the map.
		if( nameToType(type) != -1 )
			return true;

		return false;
	}

	private static boolean isPrimary(final int type)
	{
		if( typeToName( type ) != null )
			return true;

		return false;
	}

	private static String typeToName(final int type )
	{
		switch(type)
		{
			case BOOLEAN:
				return BOOLEAN_STR;
			case BYTE:
				return BYTE_STR;
			case DOUBLE:
				return DOUBLE_STR;
			case FLOAT:
				return FLOAT_STR;
			case BIGDECIMAL:
				return BIGDECIMAL_STR;
			case INTEGER:
				return INTEGER_STR;
			case LONG:
				return LONG_STR;
			case VARBIN:
				return VARBIN_STR;
			case SHORT:
				return SHORT_STR;
			case STRING:
				return STRING_STR;
			case CHARACTER:
				return CHARACTER_STR;
			case DATE:
				return DATE_STR;
			case TUPLE:
				return TUPLE_STR;
			case TUPLESET:
				return TUPLESET_STR;
			case REFERENCE:
				return REFERENCE_STR;
			case FUNCTOR:
				return FUNCTOR_STR;
			case THROWABLE:
				return THROWABLE_STR;
		}

		// Codes without a case, UNDEFINED among them, fall through to the undefined name.
		return UNDEFINED_STR;
	}


	public static Class typeToClass(final int type)
	{
		
		// VARBIN, FUNCTOR, REFERENCE and UNDEFINED all map to Object.class, and codes that are not
		// listed return null.
		switch(type)
		{	
			case UNDEFINED:			
				return Object.class;
			case BOOLEAN:
				return Boolean.class;
			case BYTE:
				return Byte.class;
			case DOUBLE:
				return Double.class;
			case FLOAT:
				return Float.class;
			case BIGDECIMAL:
				return BigDecimal.class;
			case INTEGER: 
				return Integer.class;
			case LONG:
				return Long.class;
			case SHORT:
				return Short.class;
			case STRING:
				return String.class;
			case DATE:
				return Calendar.class;
			case VARBIN:
				return Object.class;
			case CHARACTER:
				return Character.class;
			case TUPLE:
				return Tuple.class;
			case TUPLESET:
				return TupleSet.class;
			case FUNCTOR:
				return Object.class;
			case REFERENCE:
				return Object.class;
			case THROWABLE:
				return Throwable.class;
		}
		
		return null;
	}

	public static Object typeToObject(final int type)
	{
		// Each call builds a new default value: zero for numbers, false for booleans, an empty
		// string, the current time for dates and 'Y' for characters.
		switch(type)
		{
			case UNDEFINED:
				return new Object();			
			case BOOLEAN:
				return new Boolean( false );
			case BYTE:
				return new Byte( (byte) 0 );
			case DOUBLE:
				return new Double( 0.0 );
			case FLOAT:
				return new Float( (float) 0.0 );
			case BIGDECIMAL:
				return new BigDecimal( 0.0 );
			case INTEGER:
				return new Integer( 0 );
			case LONG:
				return new Long( 0 );
			case SHORT:
				return new Short( (short) 0 );
			case STRING:
				return new String( "" );
			case DATE:
				return Calendar.getInstance();
			case VARBIN:
				return new Object();
			case CHARACTER:
				return new Character( 'Y' );
			case REFERENCE:
				return new Object();
			case FUNCTOR:
				return new Object();
			case THROWABLE:
				return new Throwable();
			case TUPLE:
				// Tuple and tupleset defaults each get a new Schema built from a fixed name, not
				// the schema of any real column.
				Schema s1 = new Schema( "Not Definded" );
				return new TupleImpl( s1 );
			case TUPLESET:
				Schema s2 = new Schema( "Not Definded" );
				return new TupleSetImpl( s2 );
			
		}
		
		return null;
	}

	public static int classToType( final Class classObj )
	{
		// The tests run in order and the first match wins. Each wrapper is paired with its
		// primitive TYPE, so int.class and Integer.class both give INTEGER.
		if(Boolean.class.isAssignableFrom(classObj)
		                || Boolean.TYPE.isAssignableFrom(classObj))
		{
			return BOOLEAN;
		} 	
		else if(Byte.class.isAssignableFrom(classObj)
		                    || Byte.TYPE.isAssignableFrom(classObj))
		{
			return BYTE;
		}
		else if(Double.class.isAssignableFrom(classObj)
		                       || Double.TYPE.isAssignableFrom(classObj))
		{
			return DOUBLE;
		}
		else if(Float.class.isAssignableFrom(classObj)
		                      || Float.TYPE.isAssignableFrom(classObj))
		{
			return FLOAT;
		}
		else if(BigDecimal.class.isAssignableFrom(classObj))
		{
			return BIGDECIMAL;
		}
		else if(Integer.class.isAssignableFrom(classObj)
		                       || Integer.TYPE.isAssignableFrom(classObj))
		{
			return INTEGER;
		}
		else if(Long.class.isAssignableFrom(classObj)
		                    || Long.TYPE.isAssignableFrom(classObj))
		{
			return LONG;
		}
		else if(Short.class.isAssignableFrom(classObj)
		                     || Short.TYPE.isAssignableFrom(classObj))
		{
			return SHORT;
		}
		else if(String.class.isAssignableFrom(classObj))
		{
			return STRING;
		}
		else if(Character.class.isAssignableFrom(classObj)
		                         || Character.TYPE.isAssignableFrom(classObj))
		{
			return CHARACTER;
		}
		else if(Calendar.class.isAssignableFrom(classObj))
		{
			return DATE;	
		}
		else if(Throwable.class.isAssignableFrom(classObj))
		{
			return THROWABLE;
		}
		else if(Tuple.class.isAssignableFrom(classObj))
		{
			return TUPLE;
		}
		else if(TupleSet.class.isAssignableFrom(classObj))
		{
			return TUPLESET;
		}
		else  if(Object.class.isAssignableFrom(classObj))
		{
			return REFERENCE;
		}
		else
		{
			return VARBIN;
		}
	}

	// Private Methods
	private static int nameToType(final String str)
	{
		// The lookup is exact and case sensitive, and a null or unknown name gives -1.
		Integer i = (Integer)s_typeNameMap.get( str );
		if( i != null )
			return i.intValue();

		return -1;
	}


	//
	// Class Members

	// The mapping of valid string names to valid types
	private static final java.util.HashMap s_typeNameMap = new java.util.HashMap();

	/**
	 * This runs at class load, after s_typeNameMap is created, so the map is full before any
	 * constructor or nameToType call. The name "undefined" is registered too, so it parses to 0.
	 */
	static
	{
		s_typeNameMap.put( UNDEFINED_STR, new Integer( UNDEFINED ) );
		s_typeNameMap.put( BOOLEAN_STR, new Integer( BOOLEAN ) );
		s_typeNameMap.put( BYTE_STR, new Integer( BYTE ) );
		s_typeNameMap.put( DOUBLE_STR, new Integer( DOUBLE ) );
		s_typeNameMap.put( FLOAT_STR, new Integer( FLOAT ) );
		s_typeNameMap.put( BIGDECIMAL_STR, new Integer( BIGDECIMAL ) );
		s_typeNameMap.put( INTEGER_STR, new Integer( INTEGER ) );
		s_typeNameMap.put( LONG_STR, new Integer( LONG ) );
		s_typeNameMap.put( SHORT_STR, new Integer( SHORT ) );
		s_typeNameMap.put( STRING_STR, new Integer( STRING ) );
		s_typeNameMap.put( CHARACTER_STR, new Integer( CHARACTER ) );
		s_typeNameMap.put( DATE_STR, new Integer( DATE ) );
		s_typeNameMap.put( VARBIN_STR, new Integer( VARBIN ) );
		s_typeNameMap.put( TUPLE_STR, new Integer( TUPLE ) );
		s_typeNameMap.put( TUPLESET_STR, new Integer( TUPLESET ) );
		s_typeNameMap.put( REFERENCE_STR, new Integer( REFERENCE ) );
		s_typeNameMap.put( FUNCTOR_STR, new Integer( FUNCTOR ) );
		s_typeNameMap.put( THROWABLE_STR, new Integer( THROWABLE ) );
	}

	public boolean isSortable()
	{
		// Only codes 1 to 10, BOOLEAN through DATE, are sortable. VARBIN (11), CHARACTER (12) and
		// every tuple or object code are excluded.
		return ( i_type > UNDEFINED && i_type < VARBIN);
	}

	public Object getDefaultObject()
	{ 
		// Delegates to typeToObject, which builds a new object on each call.
		return typeToObject(i_type);
	}

}
