/*
 * Converts a value from one unit code to another for a given type string.
 */
package callazo.excel.processor;

public interface ConverUnit {
	public double convUnit(double inData, long inUnit, long outUnit, String type);
}
