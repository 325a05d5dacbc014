/*
 * Runs ProcessorManager on the in-memory H2 example database and checks what the commands leave
 * behind. One test starts the example action create_jiaoyin through the four-argument start with
 * an AppContext. It wraps the connection in a proxy that records every statement, so the test can
 * require each one to be closed, then reads the tables and the app-global variables. The rule
 * tests write a one-action global file that points at a task of the rules.xml resource, run it
 * through the three-argument start on a database named after the task, and check the jiaoyin_log
 * rows for id 7 or the error thrown. GlobalModelFactory.setGlobal is a static call, so every test
 * that starts the manager sets it first.
 */
package callazo.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import callazo.Examples;
import callazo.cmd.CommandExecutionException;
import callazo.data.ColumnDef;
import callazo.data.Schema;
import callazo.data.Tuple;
import callazo.data.TupleImpl;
import callazo.data.TupleSet;
import callazo.model.AppContext;
import callazo.model.CommandModel;
import callazo.model.ProcessModel;
import callazo.model.ProcessModelFactory;
import callazo.proc.ProcessorException;

public class ProcessorManagerTest {

    /** con, keeping each statement that it makes in statements. */
    private static Connection tracking(Connection con, List statements) {
        // The handler forwards every call to con. Any result that is a Statement is recorded,
        // which also covers PreparedStatement and CallableStatement since they extend it, so each
        // can be checked with isClosed afterwards.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class }, (p, m, args) -> {
            try {
                Object r = m.invoke(con, args);
                if (r instanceof Statement) statements.add(r);
                return r;
            } catch (InvocationTargetException e) {
                // Method.invoke wraps whatever the real connection throws in
                // InvocationTargetException; rethrowing the cause lets callers see the
                // SQLException itself, as they would without the proxy.
                throw e.getCause();
            }
        });
    }

    /**
     * Each call builds its own Schema named test, and only the ID value varies; the rule tests
     * pass 7, which is why their checks filter jiaoyin_log on id = 7.
     */
    private static Tuple input(int id) {
        Schema s = new Schema("test");
        s.addColumnDef(new ColumnDef("ID", 6, false));
        s.addColumnDef(new ColumnDef("name", 9, false));
        s.addColumnDef(new ColumnDef("num", 6, false));
        s.addColumnDef(new ColumnDef("workday", 6, false));
        Tuple t = new TupleImpl(s);
        t.set(0, new Integer(id));
        t.set(1, "Initialized");
        t.set(2, new Integer(20));
        t.set(3, new Integer(20080809));
        return t;
    }

    /** The example action create_jiaoyin, as ProcessorManager.main starts it. */
    @Test
    public void exampleActionRunsEveryCommand() throws Throwable {
        // The in-memory database outlives its connection (DB_CLOSE_DELAY=-1 in Examples.url), so
        // each test uses its own database name to avoid sharing tables with another test.
        Connection con = Examples.database("engine");
        AppContext ac = new AppContext(null);
        ac.setPathPrefix(Examples.file("process").getPath());
        GlobalModelFactory.setGlobal(Examples.file("process/global.xml").getPath());
        List statements = new ArrayList();
        new ProcessorManager().start("create_jiaoyin", input(500), tracking(con, statements), ac);
        // Every statement handed out through the proxy must be closed by the time start returns; a
        // leaked one is reported by its index.
        for (int i = 0; i < statements.size(); i++) {
            assertTrue("statement " + i + " left open", ((Statement) statements.get(i)).isClosed());
        }

        // Afterwards jiaoyin holds four rows. Row 500 has num 21 although the input tuple carried
        // 20, so a later command changed the row after it was created, and row 900 ends up named
        // Checked.
        assertEquals(Arrays.asList("1:10", "2:30", "500:21", "900:40"),
                Examples.column(con, "select id || ':' || num from jiaoyin order by id"));
        assertEquals("Checked", Examples.column(con, "select name from jiaoyin where id = 900").get(0));
        assertEquals(Arrays.asList("500:audited", "500:created", "900:Modified copy"),
                Examples.column(con, "select id || ':' || name from jiaoyin_log order by id, name"));
        // The calculator results come back as Double. With max 30, min 10 and sum 60 over three
        // values, the third value is 60 - 30 - 10 = 20, which gives the average 60 / 3 = 20. The
        // stat set's count comes back as a Long (3L).
        Map vars = ac.getAppGlobalVars();
        assertEquals(new Double(40), vars.get("temp_1"));
        assertEquals(new Double(60), vars.get("num_sum"));
        assertEquals(new Double(30), vars.get("num_max"));
        assertEquals(new Double(10), vars.get("num_min"));
        assertEquals(new Double(20), vars.get("num_avg"));
        assertEquals(new Double(40), vars.get("spread"));
        assertEquals(new Integer(500), ((Tuple) vars.get("created")).get("id"));
        assertEquals(3, ((TupleSet) vars.get("all")).size());
        assertEquals(3L, ((TupleSet) vars.get("stat")).getValue(0, 0));
        assertEquals("Modified copy", ((Tuple) vars.get("copy")).get("name"));
        assertEquals("prehandler", vars.get("creator"));
        assertEquals("average num 20.0", vars.get("avg_text"));
        // The message set's 消息 column records the text of the procedure call that the command ran.
        assertTrue(ac.getMsgTupleSet().getColumData("消息").contains("{call JIAOYIN_STAT(?)}"));
    }

    @Test
    public void processDefinitionLoads() throws Throwable {
        // Parses the process definition only, with no database. All 15 commands belong to the task
        // create, and command "12" has a first SQL of type procedure.
        ProcessModel pm = new ProcessModelFactory(Examples.file("process/create_jiaoyin.xml").getPath()).getProcessModel();
        assertEquals(15, pm.getCommands().size());
        assertEquals(15, pm.getTask("create").getCommands().size());
        assertTrue(pm.getConditionList().containsKey("c1"));
        CommandModel procedure = pm.getCommand("12");
        assertEquals("procedure", ((callazo.model.SQLModel) procedure.getSqls().get(0)).getType());
        assertEquals(1, pm.getPreHandlers().size());
        assertTrue(pm.getProcessor() instanceof callazo.proc.DefaultProcessor);
    }

    /**
     * runRule stores its connection here as well as returning it, so errorLevelErrorStopsTheTask
     * can still query the database after start has thrown.
     */
    private Connection con = null;

    /** Runs a task of rules.xml through the three-argument start, on a fresh database (con). */
    private Connection runRule(String task) throws Throwable {
        // The resource is resolved next to this class on the classpath, and toURI only gives a
        // usable File when it is a plain file. The global file is written to the working directory
        // and overwritten on each call; its single action rule runs the task named by tasktype.
        File process = new File(getClass().getResource("rules.xml").toURI());
        File global = new File("rules-global.xml").getAbsoluteFile();
        FileWriter w = new FileWriter(global);
        w.write("<global><action name=\"rule\" tasktype=\"" + task + "\" xml=\"" + process.getPath() + "\"/></global>");
        w.close();
        GlobalModelFactory.setGlobal(global.getPath());
        // The name rule_<task> gives each task its own freshly loaded tables.
        con = Examples.database("rule_" + task);
        new ProcessorManager().start("rule", input(7), con);
        return con;
    }

    private static Throwable rootOf(Throwable e) {
        while (e.getCause() != null) {
            e = e.getCause();
        }
        return e;
    }

    @Test
    public void commandWhoseDependsFailedIsSkipped() throws Throwable {
        // Exactly one log row for id 7 is expected, named ins.
        Connection con = runRule("depends");
        assertEquals(Arrays.asList("ins"), Examples.column(con, "select name from jiaoyin_log where id = 7"));
    }

    @Test
    public void conditionDecidesWhichCommandsRun() throws Throwable {
        Connection con = runRule("condition");
        assertEquals(Arrays.asList("cond3"), Examples.column(con, "select name from jiaoyin_log where id = 7"));
    }

    @Test
    public void failureInsideTransactionRollsBack() throws Throwable {
        // No row for id 7 may survive, and the connection must be back in auto-commit mode, so
        // both the transaction's work and the connection's mode were undone.
        Connection con = runRule("trans");
        assertEquals(0, Examples.column(con, "select name from jiaoyin_log where id = 7").size());
        assertTrue(con.getAutoCommit());
    }

    @Test
    public void errorLevelErrorStopsTheTask() throws Throwable {
        // start must throw. Its ProcessorException carries the CommandExecutionException as its
        // direct cause, and no log row for id 7 may remain.
        try {
            runRule("error");
            fail();
        } catch (ProcessorException e) {
            assertTrue(e.getCause() instanceof CommandExecutionException);
        }
        assertEquals(0, Examples.column(con, "select name from jiaoyin_log where id = 7").size());
    }

    @Test
    public void valueWithDollarOrBackslashIsInsertedAsIs() throws Throwable {
        Connection con = runRule("dollar");
        assertEquals(Arrays.asList("US$5 \\1"), Examples.column(con, "select name from jiaoyin_log where id = 7"));
    }

    /** The command error that stops a task of rules.xml. */
    private Throwable commandFailure(String task) throws Throwable {
        // Here the CommandExecutionException sits two levels down, as the cause of the cause,
        // unlike errorLevelErrorStopsTheTask where it is the direct cause.
        try {
            runRule(task);
        } catch (ProcessorException e) {
            assertTrue(e.getCause().getCause() instanceof CommandExecutionException);
            return e.getCause().getCause();
        }
        // This is reached only when start returned normally. The return after fail never runs, but
        // the compiler needs it because fail returns void.
        fail(task);
        return null;
    }

    @Test
    public void badFormulaOrEmptySetFailsTheCalculator() throws Throwable {
        // Each of these tasks must stop with a command error rather than finish.
        commandFailure("badformula");
        commandFailure("emptyavg");
    }

    @Test
    public void referenceToMissingTupleOrColumnFails() throws Throwable {
        String[] tasks = { "notuple", "nocolumn" };
        for (int i = 0; i < tasks.length; i++) {
            String message = commandFailure(tasks[i]).getMessage();
            // indexOf > 0 requires the text 不存在 somewhere after the message's first character.
            assertTrue(message, message.indexOf("不存在") > 0);
        }
    }
}
