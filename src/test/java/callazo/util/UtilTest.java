/*
 * Checks three utilities against fixed inputs. JWeb_Logger's output is captured by attaching
 * in-memory appenders to two named log4j loggers. CalendarTool's month-end and previous-day
 * results are compared as yyyyMMdd values. PageBean is checked for the page count it computes from
 * a scrollable ResultSet and for where it leaves the cursor.
 */
package callazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import callazo.BaseException;
import callazo.Examples;

public class UtilTest {

    @Test
    public void loggerCallsReachTheirLoggers() {
        StringWriter errors = new StringWriter();
        StringWriter infos = new StringWriter();
        // The pattern "%p %m%n" writes each record as level, space, message, which is the form the
        // later indexOf checks search for; records at error and fatal level are expected in the
        // first logger and the rest in the second.
        Logger.getLogger("540_zhongzhang_error").addAppender(new WriterAppender(new PatternLayout("%p %m%n"), errors));
        Logger.getLogger("540_zhongzhang_info").addAppender(new WriterAppender(new PatternLayout("%p %m%n"), infos));
        // Answers getRemoteAddr and getRequestURI, and returns "id=1" for every other method; the
        // expected visit line shows that text joined directly after the URI inside the brackets.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class }, (p, m, args) -> m.getName().equals("getRemoteAddr") ? "127.0.0.1"
                        : m.getName().equals("getRequestURI") ? "/trans.htm" : "id=1");

        JWeb_Logger.printError(new Exception("boom"), "failed step");
        JWeb_Logger.printWarn("careful");
        JWeb_Logger.printFatal(new Error("fatal"), "stopped");
        JWeb_Logger.logIPVisit(request);
        JWeb_Logger.writeAppExceptionLog(new BaseException("E042", "ReportManager.doIt", new IllegalStateException("no data")));
        JWeb_Logger.writeSysExceptionLog(new RuntimeException());

        String e = errors.toString();
        // The "> 0" checks require the text to appear after the start of the captured log, that
        // is, in lines written after the message.
        assertTrue(e, e.indexOf("ERROR failed step") >= 0 && e.indexOf("java.lang.Exception: boom") > 0);
        assertTrue(e, e.indexOf("ERROR stopped") >= 0 && e.indexOf("FATAL ********") > 0);
        String i = infos.toString();
        assertTrue(i, i.indexOf("WARN careful") >= 0);
        assertTrue(i, i.indexOf("INFO 127.0.0.1[/trans.htmid=1]") >= 0);
        assertTrue(i, i.indexOf("Error Code : E042") > 0);
        assertTrue(i, i.indexOf("Error Location : ReportManager.doIt") > 0);
        assertTrue(i, i.indexOf("Root Cause : java.lang.IllegalStateException: no data") > 0);
        // The exception has no message, yet the system exception line must still be written.
        assertTrue(i, i.indexOf("System Exception in ") > 0);
    }

    @Test
    public void calendarRules() {
        // Month end is returned as a long: 2006-11-25 gives 20061130, and February 2008, a leap
        // year, ends on the 29th.
        assertEquals(20061130L, CalendarTool.getThisMonthEnd(CalendarTool.getCalendar("2006-11-25")));
        assertEquals(20080229L, CalendarTool.getThisMonthEnd(CalendarTool.getCalendar("2008-02-03")));
        // The previous day crosses a month boundary here and a year boundary in the last-month-end
        // case below.
        assertEquals("20060430", CalendarTool.getYesterday(CalendarTool.getCalendar("2006-05-01")));
        assertEquals("20060514", CalendarTool.getYesterday(CalendarTool.getCalendar("2006-05-15")));
        assertEquals("20061231", CalendarTool.getLastMonthEnd(CalendarTool.getCalendar("2007-01-20")));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), CalendarTool.getCalendar().get(Calendar.MONTH));
    }

    @Test
    public void pageBeanPagesAScrollableResultSet() throws Exception {
        Connection con = Examples.database("paging");
        con.createStatement().execute("create table rows25 as select x from system_range(1, 25)");
        // Scroll-insensitive, because the test moves the cursor back with beforeFirst after
        // PageBean has positioned it.
        ResultSet rs = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
                .executeQuery("select x from rows25 order by x");
        // Page 5 is requested at 10 rows per page. Twenty-five rows make ceil(25/10) = 3 pages, so
        // the page is clamped to 3, and the cursor is left so that next() reads row (3-1)*10+1 =
        // 21.
        PageBean page = new PageBean(5, 10, rs);
        assertEquals(3, page.getMaxPage());
        assertEquals(25, page.getMaxRowCount());
        assertEquals(3, page.getCurPage());
        assertTrue(rs.next());
        assertEquals(21, rs.getInt(1));
        rs.beforeFirst();
        // Page 0 is clamped up to page 1, which leaves the cursor before row 1.
        assertEquals(1, new PageBean(0, 10, rs).getCurPage());
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
    }
}
