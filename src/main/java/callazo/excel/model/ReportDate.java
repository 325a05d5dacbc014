package callazo.excel.model;

/**
 * Splits a date written as yyyyMMdd, such as "20060514", into its year, month and day texts.
 */
public class ReportDate {

	private String year = null;

	private String month = null;

	private String day = null;

	public void setFullDate(String fullDate) {
		year = fullDate.substring(0, 4);
		month = fullDate.substring(4, 6);
		day = fullDate.substring(6, 8);
	}

	public String getYear() {
		return year;
	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

}
