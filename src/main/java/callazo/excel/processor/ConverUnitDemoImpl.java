/*
 * Converts a value between unit codes by multiplying it by the input unit's factor, then dividing
 * by the output unit's factor. convUnit picks one of three factor tables from the digits of the
 * type string. Each table method applies the same two-step scaling.
 */
package callazo.excel.processor;

public class ConverUnitDemoImpl implements ConverUnit {

	public double convUnit(double inData, long inUnit, long outUnit, String type) {
		// Non-digit characters are dropped first, so a type such as "T-8012" becomes "8012" and is
		// routed to convShiyeData.
		type = type.replaceAll("[^0-9]", "");
		if(type.startsWith("8")){
			return this.convShiyeData(inData, inUnit, outUnit);
		}
		else if(type.equals("9607")){
			return this.convSevenData(inData, inUnit, outUnit);
		}else{
			return this.convDefaultData(inData, inUnit, outUnit);
		}
	}
	
	// 此转换过程为DEMO版，只含有常见的单位转换
	// 若需要完善请按照对应单位定义进行添加
	private double convDefaultData(double inData, long inUnit, long outUnit) {
		
		// 首先转化为基准单位
		int i = new Long(inUnit - 1).intValue();
		switch(i){
			case 1:
				inData *= 1000;
				break;
			case 2:
				inData *= 40;
				break;
			case 3:
				inData *= 400000;
				break;
			case 4:
				inData *= 1000000;
				break;
			case 5:
				inData *= 400000;
				break;
			case 6:
				inData *= 25000;
				break;
		}
		
		// 根据目标单位转换
		int o = new Long(outUnit - 1).intValue();
		switch(o){
			case 1:
				inData /= 1000;
				break;
			case 2:
				inData /= 40;
				break;
			case 3:
				inData /= 400000;
				break;
			case 4:
				inData /= 1000000;
				break;
			case 5:
				inData /= 400000;
				break;
			case 6:
				inData /= 25000;
				break;
		}
		return inData;
	}
	
	private double convSevenData(double inData, long inUnit, long outUnit) {
		
		// 首先转化为基准单位
		int i = new Long(inUnit - 1).intValue();
		switch(i){
			case 1:
				inData *= 1000;
				break;
			case 2:
				inData *= 35;
				break;
			case 3:
				inData *= 350000;
				break;
			case 4:
				inData *= 1000000;
				break;
			case 5:
				inData *= 350000;
				break;
			case 6:
				inData *= 20000;
				break;
		}
		
		// 根据目标单位转换
		int o = new Long(outUnit - 1).intValue();
		switch(o){
			case 1:
				inData /= 1000;
				break;
			case 2:
				inData /= 35;
				break;
			case 3:
				inData /= 350000;
				break;
			case 4:
				inData /= 1000000;
				break;
			case 5:
				inData /= 350000;
				break;
			case 6:
				inData /= 20000;
				break;
		}
		return inData;
	}
	
	private double convShiyeData(double inData, long inUnit, long outUnit) {
		
		// 首先转化为基准单位
		int i = new Long(inUnit - 1).intValue();
		switch(i){
			case 1:
				inData *= 1000;
				break;
			case 2:
				inData *= 70;
				break;
			case 3:
				inData *= 700000;
				break;
			case 4:
				inData *= 1000000;
				break;
			case 5:
				inData *= 700000;
				break;
			case 6:
				inData *= 50000;
				break;
		}
		
		// 根据目标单位转换
		int o = new Long(outUnit - 1).intValue();
		switch(o){
			case 1:
				inData /= 1000;
				break;
			case 2:
				inData /= 70;
				break;
			case 3:
				inData /= 700000;
				break;
			case 4:
				inData /= 1000000;
				break;
			case 5:
				inData /= 700000;
				break;
			case 6:
				inData /= 50000;
				break;
		}
		return inData;
	}

}
