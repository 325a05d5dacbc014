/*
 * Tests the tuple data model: Schema, ColumnDef, TupleImpl and TupleSetImpl. Most tests build the
 * two-column people schema (name string, age integer) and fill tuples from it with person. They
 * check the type checks in set, the lock on a schema once tuples use it, column-wise and full
 * comparison, stable sorting, chaining of tuple sets, deep cloning, the XML form, class-to-type
 * mapping, and schemas read from H2 result metadata.
 */
package callazo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.Test;

import callazo.Examples;

public class DataModelTest {

    private static Schema people() {
        Schema s = new Schema("people");
        s.addColumnDef(new ColumnDef("name", ColumnDef.STRING, true));
        s.addColumnDef(new ColumnDef("age", ColumnDef.INTEGER, false));
        return s;
    }

    private static Tuple person(Schema s, String name, int age) {
        Tuple t = new TupleImpl(s);
        t.set("name", name);
        t.set("age", new Integer(age));
        return t;
    }

    @Test
    public void tupleSetMainPrintsTheTable() {
        // TupleSetImpl.main prints to System.err. The stream is swapped for a buffer and restored
        // in finally, so a failure cannot leave later tests writing into the buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            TupleSetImpl.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        String printed = out.toString();
        assertTrue(printed.indexOf("<name>Embeded schema</name>") > 0);
        assertTrue(printed.indexOf("Sunnydale") > 0);
    }

    @Test
    public void setRefusesWrongClassAndForeignNestedSchema() {
        // A String set into the integer column age throws ClassCastException. A TUPLESET column
        // declared with schema s accepts a set built on s but refuses a set built on another
        // schema. Once tuples have been created on s, adding a column to s throws.
        Schema s = people();
        Tuple t = new TupleImpl(s);
        try {
            t.set("age", "forty");
            fail();
        } catch (ClassCastException e) {
        }
        Schema outer = new Schema("outer");
        outer.addColumnDef(new ColumnDef("members", ColumnDef.TUPLESET, false, s));
        Tuple o = new TupleImpl(outer);
        o.set(0, new TupleSetImpl(s));
        try {
            o.set(0, new TupleSetImpl(new Schema("other")));
            fail();
        } catch (RuntimeException e) {
        }
        try {
            s.addColumnDef(new ColumnDef("late", ColumnDef.STRING, false));
            fail("a schema in use is locked");
        } catch (RuntimeException e) {
        }
    }

    @Test
    public void compareAndCompareValues() {
        Schema s = people();
        Tuple a = person(s, "Li", 30);
        Tuple b = person(s, "Li", 31);
        // compare looks only at the listed column indexes, so a and b match on index 0 alone but
        // differ on 0 and 1. compareValues looks at every value and also fails for a tuple with
        // equal values but a different schema, staff.
        assertTrue(a.compare(b, new int[] { 0 }));
        assertFalse(a.compare(b, new int[] { 0, 1 }));
        assertFalse(a.compareValues(b));
        assertTrue(a.compareValues(person(s, "Li", 30)));
        Schema staff = new Schema("staff");
        staff.addColumnDef(new ColumnDef("name", ColumnDef.STRING, true));
        staff.addColumnDef(new ColumnDef("age", ColumnDef.INTEGER, false));
        assertFalse(a.compareValues(person(staff, "Li", 30)));
        Tuple noAge = new TupleImpl(s);
        // An unset age does not match 30, but two unset ages do match.
        assertFalse(noAge.compare(a, new int[] { 1 }));
        assertTrue(noAge.compare(new TupleImpl(s), new int[] { 1 }));
    }

    @Test
    public void sortGroupsRowsByColumn() {
        // sort returns a new set. Ties keep their insertion order in both directions: Wang stays
        // before Zhao at age 3 in both ascending and descending order. A tuple with no age is
        // placed last in ascending order.
        Schema s = people();
        TupleSet ts = new TupleSetImpl(s);
        ts.addTuple(person(s, "Wang", 3));
        ts.addTuple(person(s, "Li", 1));
        ts.addTuple(person(s, "Zhao", 3));
        ts.addTuple(person(s, "Chen", 2));
        TupleSet asc = ts.sort(new int[] { 1 }, true);
        assertEquals(Arrays.asList(new Integer(1), new Integer(2), new Integer(3), new Integer(3)), asc.getColumData("age"));
        assertEquals(Arrays.asList("Li", "Chen", "Wang", "Zhao"), asc.getColumData("name"));
        TupleSet desc = ts.sort(new int[] { 1 }, false);
        assertEquals(Arrays.asList("Wang", "Zhao", "Chen", "Li"), desc.getColumData("name"));
        Tuple noAge = new TupleImpl(s);
        noAge.set("name", "Sun");
        ts.addTuple(noAge);
        assertEquals(Arrays.asList("Li", "Chen", "Wang", "Zhao", "Sun"), ts.sort(new int[] { 1 }, true).getColumData("name"));
        // After sorting, every tuple of the source set is still visible, so sort hides no rows of
        // ts.
        for (int i = 0; i < ts.size(); i++) {
            assertTrue(ts.getTuple(i).isVisible());
        }
    }

    @Test
    public void linkedTupleSetsShareTheirFirst() {
        // addLink appends to the end of the chain, giving first → second → third rather than first
        // → third, and every member reports first as its head. Linking the last set back to the
        // first throws, so the chain cannot form a loop.
        Schema s = people();
        TupleSet first = new TupleSetImpl(s);
        TupleSet second = new TupleSetImpl(s);
        TupleSet third = new TupleSetImpl(s);
        first.addLink(second);
        first.addLink(third);
        assertSame(second, first.nextTupleSet());
        assertSame(third, second.nextTupleSet());
        assertSame(first, third.getFirstTupleSet());
        try {
            third.addLink(first);
            fail();
        } catch (RuntimeException e) {
        }
    }

    @Test
    public void cloneCopiesNestedTuples() {
        Schema s = people();
        Schema outer = new Schema("outer");
        outer.addColumnDef(new ColumnDef("boss", ColumnDef.TUPLE, false, s));
        Tuple o = new TupleImpl(outer);
        o.set(0, person(s, "Li", 50));
        TupleSet ts = new TupleSetImpl(outer);
        ts.addTuple(o);
        // The copy's nested tuple is a separate object. Setting its age to 51 leaves the original
        // at 50.
        TupleSet copy = (TupleSet) ts.clone();
        Tuple boss = (Tuple) copy.getValue(0, 0);
        assertNotSame(o.get(0), boss);
        boss.set("age", new Integer(51));
        assertEquals(new Integer(50), ((Tuple) o.get(0)).get("age"));
    }

    @Test
    public void tupleXmlIsWellFormed() throws Exception {
        // toString must give XML that a DOM parser accepts, and the second column element must be
        // named age, so columns are written in schema order.
        String xml = person(people(), "Li", 30).toString();
        org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
        assertEquals("age", ((org.w3c.dom.Element) doc.getElementsByTagName("column").item(1)).getAttribute("name"));
    }

    @Test
    public void columnTypeRules() {
        // THROWABLE_STR is the type name that ColumnDef turns into the THROWABLE code.
        assertEquals(ColumnDef.INTEGER, ColumnDef.classToType(Integer.class));
        assertEquals(ColumnDef.STRING, ColumnDef.classToType(String.class));
        assertEquals(ColumnDef.TUPLESET, ColumnDef.classToType(TupleSetImpl.class));
        assertEquals(ColumnDef.THROWABLE, new ColumnDef("e", ColumnDef.THROWABLE_STR, false).type());
        Schema s = people();
        // A column with a null name can be added to a schema no tuple uses yet, and hasColumn
        // still finds age afterwards.
        s.addColumnDef(new ColumnDef(null, ColumnDef.STRING, false));
        assertTrue(s.hasColumn("age"));
        assertFalse(s.hasColumn("note"));
    }

    @Test
    public void schemaFromResultSetMetaData() throws Exception {
        // The schema takes the table name as H2 reports it, upper case JIAOYIN, and has the
        // table's four columns.
        Connection con = Examples.database("schema");
        Schema s = SchemaFactory.createSchema(con.createStatement().executeQuery("select * from jiaoyin").getMetaData());
        assertEquals("JIAOYIN", s.name());
        assertEquals(4, s.size());
        assertEquals("name", s.getColumnDef(1).name());
        assertEquals(ColumnDef.INTEGER, s.getColumnDef(0).type());
        assertEquals(ColumnDef.STRING, s.getColumnDef(1).type());
        // H2's FLOAT is double precision and maps to DOUBLE with Double values, REAL maps to FLOAT
        // with Float values, and VARBINARY maps to VARBIN.
        con.createStatement().execute("create table measures (f float, r real, b varbinary(4)); insert into measures values (1.5, 2.5, X'0102')");
        TupleSet ts = callazo.cmd.SQLExecuter.loadTupleSet(con.createStatement().executeQuery("select * from measures"));
        assertEquals(ColumnDef.DOUBLE, ts.getSchema().getColumnDef(0).type());
        assertEquals(ColumnDef.FLOAT, ts.getSchema().getColumnDef(1).type());
        assertEquals(ColumnDef.VARBIN, ts.getSchema().getColumnDef(2).type());
        assertEquals(new Double(1.5), ts.getValue(0, 0));
        assertEquals(new Float(2.5), ts.getValue(0, 1));
    }
}
