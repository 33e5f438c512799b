/*
 * Implements SUMSQ: run adds parseSQObject over every non-null argument, and parseSQObject squares
 * numbers and recurses into FArray elements, so nested arrays are flattened into one sum.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

public class SUMSQ extends AbstractFunction {

	public Object run(Object[] args) {
		double result = 0;
		for (int i = 0; i < args.length; i++) {
			// Null top-level arguments are skipped, so SUMSQ(3, null, 4) still gives 9 + 16 = 25.
			if(args[i] != null){
				result += parseSQObject(args[i]);
			}
		}
		
		return FunctionHelper.asNumber(result);
	}
	
	private double parseSQObject(Object obj){
		if(obj instanceof Number){
			return ((Number)obj).doubleValue() * ((Number)obj).doubleValue();
		} else if (obj instanceof Boolean) {
			return (((Boolean) obj).booleanValue() ? 1.0 : 0);
		} else if(obj instanceof FArray){
			double result = 0;
			FArray array = (FArray)obj;
			// Array elements go through the same dispatch, so SUMSQ(3, [1, 2]) is 9 + 1 + 4 = 14.
			for (int i = 0, len = array.length(); i < len ; i++){
				result += parseSQObject(array.elementAt(i));
			}
			
			return result;
		} else {
			double value = 0;
    		try {
    			value = Double.parseDouble(obj.toString());
    		} catch (NumberFormatException e) {
    		}
    		
    		return value;
		}
	}

	public Function.Type getType() {
		return Function.MATH;
	}

	public String getCN() {
		return "SUMSQ(number1,number2, ...):返回所有参数的平方和。\nnumber1, number2, ...:为 1 到 30 个需要求平方和的参数，也可以使用数组或对数组的引用来代替以逗号分隔的参数。\n示例:\nSUMSQ(3, 4) 等于 25\n";
	}
	
	public String getEN() {
		return "SUMSQ(number1,number2, ...): Returns the sum of the squares of the arguments.\nNumber1, number2, ... are 1 to 30 arguments for which you want the sum of the squares. You can also use a single array or a reference to an array instead of arguments separated by commas.\n\nExample:\n   SUMSQ(3, 4) = 25\n";
	}
}
