/*
 * Converts between the compact yyyyMMdd form, the dashed yyyy-MM-dd form and Calendar objects, and
 * computes nearby dates such as yesterday, month start and month end. String input is parsed by
 * getCalendar(String), which keeps the current instant's time of day. Results are formatted either
 * by hand with zero padding or through getStringDate. The month-end methods rely on
 * getLastDayofMonth, which takes a 1-based month while Calendar months are 0-based.
 */
package callazo.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarTool
{
  public static Calendar getCalendar()
  {
    Calendar   now    =   Calendar.getInstance();
    int   year   =   now.get(Calendar.YEAR);
    int   month   =   now.get(Calendar.MONTH);
    int   day   =   now.get(Calendar.DAY_OF_MONTH);
    // Setting year, month and day back to their own values leaves the hour, minute and second of
    // the current instant untouched.
    now.set(year,month,day);

    return now;
  }

  /**
   * 将 20010101 形式转换为 2001-01-01 形式
   * @param expDate
   * @return
   */
  public static String getFormatDate(String expDate)
  {
    // Needs at least eight characters; for example 20010101 splits into 2001, 01 and 01.
    String y=expDate.substring(0,4);
    String m=expDate.substring(4,6);
    String d=expDate.substring(6,8);
    return y+"-"+m+"-"+d; // 2001-01-01 形式
  }

  // 将 20010101 形式拆分为 {年, 月, 日}
  public static int[] getDateElement(String expDate)
  {
    String yStr=expDate.substring(0,4);
    String mStr=expDate.substring(4,6);
    String dStr=expDate.substring(6,8);

    // Parsing drops leading zeros, so 20010901 gives {2001, 9, 1}; non-digits throw
    // NumberFormatException.
    int y=Integer.parseInt(yStr);
    int m=Integer.parseInt(mStr);
    int d=Integer.parseInt(dStr);
    int[] i={y,m,d};
    return i;
  }

  /**
   * 按照 2001-10-01 标准格式返回
   * @return
   */
  public static String getNormalDate()
  {
    Calendar   now    =   Calendar.getInstance();
    int   year   =   now.get(Calendar.YEAR);
    int   month   =   now.get(Calendar.MONTH)   +   1;
    int   day   =   now.get(Calendar.DAY_OF_MONTH);

    String monthStr=Integer.toString(month);
    if(monthStr.length()==1)
    {
      monthStr="0"+monthStr;
    }
    String dayStr=Integer.toString(day);
    if(dayStr.length()==1)
    {
      dayStr="0"+dayStr;
    }
    String curdate=year+"-"+monthStr+"-"+dayStr;
    return curdate;
  }

  // 返回 20011001 这样非标准格式
  public static String getDate()
  {
    Calendar   now    =   Calendar.getInstance();
    int   year   =   now.get(Calendar.YEAR);
    int   month   =   now.get(Calendar.MONTH)   +   1;
    int   day   =   now.get(Calendar.DAY_OF_MONTH);

    String monthStr=Integer.toString(month);
    if(monthStr.length()==1)
    {
      monthStr="0"+monthStr;
    }
    String dayStr=Integer.toString(day);
    if(dayStr.length()==1)
    {
      dayStr="0"+dayStr;
    }
    // The empty strings force string concatenation instead of integer addition, so 2001, 10 and 01
    // give 20011001.
    String curdate=year+""+monthStr+""+dayStr;
    return curdate;
  }

  // 转换 2001-09-01 返回 20010901 这样非标准格式
  public static String getWorkDay(String dateStr)
  {
    // Parsing through a Calendar normalises unpadded input, so 2001-9-1 also gives 20010901.
    Calendar now=CalendarTool.getCalendar(dateStr);
    int   year   =   now.get(Calendar.YEAR);
    int   month   =   now.get(Calendar.MONTH) + 1;
    int   day   =   now.get(Calendar.DAY_OF_MONTH);

    String monthStr=Integer.toString(month);
    if(monthStr.length()==1)
    {
      monthStr="0"+monthStr;
    }
    String dayStr=Integer.toString(day);
    if(dayStr.length()==1)
    {
      dayStr="0"+dayStr;
    }
    String curdate=year+""+monthStr+""+dayStr;
    return curdate; // 非标准日期格式
  }

  // 将 2001-1-1 类型返回 2001-01-01 类型
  public static String getFullDate(String dateStr)
  {
    Calendar now=CalendarTool.getCalendar(dateStr);
    int   year   =   now.get(Calendar.YEAR);
    int   month   =   now.get(Calendar.MONTH) + 1;
    int   day   =   now.get(Calendar.DAY_OF_MONTH);

    String monthStr=Integer.toString(month);
    if(monthStr.length()==1)
    {
      monthStr="0"+monthStr;
    }
    String dayStr=Integer.toString(day);
    if(dayStr.length()==1)
    {
      dayStr="0"+dayStr;
    }
    String curdate=year+"-"+monthStr+"-"+dayStr; // 标准日期格式
    return curdate; // 标准日期格式
  }

  // 将 2001-01-01 返回 20010100 形式
  public static String getYearMonth(String dateStr)
  {
    Calendar now=CalendarTool.getCalendar(dateStr);
    int   year   =   now.get(Calendar.YEAR);
    int   month   =   now.get(Calendar.MONTH) + 1;

    String monthStr=Integer.toString(month);
    if(monthStr.length()==1)
    {
      monthStr="0"+monthStr;
    }
    // The day is fixed at 00, so 2001-09-15 gives 20010900.
    String curdate=year+""+monthStr+"00";
    return curdate; // 非标准日期格式
  }

  // 返回 2001-1-1 23:12:23 形式
  public static String getDateTime()
  {
    Calendar now=Calendar.getInstance();

    int   year   =   now.get(Calendar.YEAR);
    int   month   =   now.get(Calendar.MONTH) + 1;
    int   day   =   now.get(Calendar.DAY_OF_MONTH);

    int hour=now.get(Calendar.HOUR_OF_DAY);
    int minute=now.get(Calendar.MINUTE);
    int second=now.get(Calendar.SECOND);

    // Fields are not padded, so 9:05:03 comes out as 9:5:3.
    String curdatetime=year+"-"+month+"-"+day+" "
                           +hour+":"+minute+":"+second;
    return curdatetime;
  }

  public static void main(String[] args)
  {
    String date="2006-11-25";
    System.out.println(getThisMonthEnd(getCalendar(date))); //获取本月最后一天
  }

  public static Calendar getCalendar(String date)
  {
    String[] dts=date.split("-");
    // Expects at least three '-'-separated numeric parts, otherwise an index or number format
    // exception is thrown. The month is shifted to Calendar's 0-based count.
    int y=Integer.valueOf(dts[0]).intValue();
    int m=Integer.valueOf(dts[1]).intValue()-1;
    int d=Integer.valueOf(dts[2]).intValue();
    // Fields not set here, including the time of day, keep the current instant's values. The
    // default calendar is lenient, so an out-of-range day rolls over into the following month.
    Calendar ced= Calendar.getInstance();

    ced.set(Calendar.YEAR, y);
    ced.set(Calendar.MONTH, m);
    ced.set(Calendar.DATE, d);
    return ced;
  }

  public static String getYesterday(Calendar today) // 去到今天的日历
  {
    // 昨天
    Calendar ced= (Calendar) today.clone();
    int day=ced.get(Calendar.DATE);

    // On day 1, subtracting would give day 0, so the previous month's end is computed instead; for
    // example 2006-03-01 gives 20060228.
    if(day==ced.getMinimum(Calendar.DATE)) // 每月的第1天
    {
      return getLastMonthEnd(ced); // 上个月最后一天
    }
    ced.set(Calendar.DATE,day-1);
    return getStringDate(ced);
  }

  // 下月的第1天
  public static String getNextMonthStart(Calendar today) // 去到今天的日历
  {
    Calendar ced= (Calendar) today.clone();
    int month=ced.get(Calendar.MONTH);
    // December plus one becomes month 12, which the lenient calendar rolls into January of the
    // next year. The day is set to 1 before the fields are resolved, so a starting day such as the
    // 31st cannot overflow.
    ced.set(Calendar.MONTH,month+1);
    int firstDay=ced.getMinimum(Calendar.DATE);
    ced.set(Calendar.DATE,firstDay);
    return getStringDate(ced);
  }

  public static String getLastMonthEnd(Calendar today) // 去到今天的日历
  {
    GregorianCalendar gc =(GregorianCalendar)GregorianCalendar.getInstance();

    int humanMonth=today.get(Calendar.MONTH); // 当前月份(从0起), 即上个月的自然月份
    // 1月时上个月是12月
    int lastDay = getLastDayofMonth(humanMonth == 0 ? 12 : humanMonth, today.get(Calendar.YEAR));

    gc.set(Calendar.DATE,lastDay);    //设定lastday为上个月的最后一天
    // All three fields are resolved together when getTime runs, so the order of the set calls does
    // not matter. For January, month -1 rolls back to December of the previous year, so 2007-01-10
    // gives 20061231.
    gc.set(Calendar.MONTH,humanMonth-1);
    gc.set(Calendar.YEAR,today.get(Calendar.YEAR));
    return getStringDate(gc);
  }


  public static String getStringDate(Calendar ced)
  {
    Date date = ced.getTime();
    // The pattern zero-pads month and day, so 5 March 2006 becomes 20060305.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    String currentDate = format.format(date);
    return currentDate;
  }

  public static long getThisMonthEnd(Calendar ced) // 去到今天的日历
  {
    Calendar newCal= (Calendar) ced.clone();
    int year=ced.get(Calendar.YEAR);
    int month=ced.get(Calendar.MONTH);
    int humanMonth=month+1;

    // For 2006-11-25, month 10 becomes 11, the last day is 30, and the method returns 20061130 as
    // a long.
    int lastday = getLastDayofMonth(humanMonth, year);
    newCal.set(Calendar.DAY_OF_MONTH, lastday);
    String valueStr=getStringDate(newCal);
    return Long.parseLong(valueStr);
  }

  /**
   * 本月第一天
   * @param ced
   * @return
   */
  public static long getThisMonthStart(Calendar ced) // 去到今天的日历
  {
    Calendar newCal= (Calendar) ced.clone();
    newCal.set(Calendar.DAY_OF_MONTH, 1);
    String value=getStringDate(newCal);
    return Long.parseLong(value);
  }

  public static long getCurrentDay(Calendar ced) // 去到今天的日历
  {
    String value=getStringDate(ced);
    return Long.parseLong(value);
  }

  public static String getStringDateTime(Date date)
  {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String currentDate = format.format(date);
    return currentDate;
  }

  /**
   * 取得本月最后一天
   * @param humanMonth
   * @param year
   * @return
   */
  public static int getLastDayofMonth(int humanMonth, int year)
  {
    boolean isRuiNian=false;
    // Any year divisible by 4 counts as leap here, so 2004 gives February 29 and 2006 gives 28.
    if(year%4==0)
    {
      isRuiNian=true; // 闰年
    }

    switch( humanMonth )
    {
      case 1:
      case 3:
      case 5:
      case 7:
      case 8:
      case 10:
      case 12:
        return 31;
      case 2:
        return isRuiNian ? 29 : 28;
      // Any other value returns 30, including 4, 6, 9 and 11 and out-of-range numbers such as 0 or
      // 13.
      default:
        return 30;
    }
  }

  public static int[] getHourMinute(BigDecimal minute)
  {
    // intValue drops any fraction; 135 minutes splits into 2 hours and 15 minutes.
    int mt=minute.intValue();
    int h=mt/60;
    int m=mt%60;
    int[] hourminute={h,m};
    return hourminute;
  }

  public static String getHourString(BigDecimal minute)
  {
    int[] m=getHourMinute(minute);
    String hm="";
    // Zero minutes gives an empty string. Otherwise the minutes are not padded, so 65 gives 1H:5.
    if(m[0]==0&&m[1]==0)//00:00
    {
      hm="";
    }
    else
    {
      hm=m[0]+"H:"+m[1];
    }
    return hm;
  }
}
