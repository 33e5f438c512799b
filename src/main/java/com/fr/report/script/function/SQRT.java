/*
 * Implements SQRT: run takes the square root of its first argument with Math.sqrt and returns it
 * as a Double, while the other methods give its category and help text.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

public class SQRT extends AbstractFunction {

	public Object run(Object[] args) {
		if( args.length < 1 )
			return Primitive.ERROR_NAME;

		Object obj = args[0];

		// Only Number instances pass this check, so text such as "64" is not parsed and gives
		// ERROR_NAME.
		if( !(obj instanceof Number) )
			return Primitive.ERROR_NAME;

		double d = ((Number) obj).doubleValue();
		return new Double(Math.sqrt(d));
	}

	public Function.Type getType() {
		return Function.MATH;
	}

	public String getCN() {
		return "SQRT(number): 返回一个正数的平方根。\nNumber:要求其平方根的任一正数。\n备注:\nNumber必须是一个正数，否则函数返回错误信息*NUM!。\n示例:\nSQRT(64)等于8。\nSQRT(-64)返回*NUM!。";
	}
	
	public String getEN() {
		return "SQRT(number): Returns a positive square root.\nNumber is the number for which you want the square root.\n\nRemarks:\n   If number is negative, SQRT returns the #NUM! error value.\n\nExample:\n   SQRT(64) = 8\n   SQRT(-64) returns *NUM!";
	}
}
