/*
 * Script function that takes two comma-separated lists, values first and weights second, and
 * returns the sum of value times weight divided by the sum of the weights.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.core.FunctionHelper;

public class WEIGHTEDAVERAGE extends AbstractFunction {
	public Object run(Object[] vals) {
		// Any argument count other than two returns the number 0 instead of an error.
		if (vals.length != 2) {
			return new Integer(0);
		}
		
		double d_temp = 0;
		double d_temp2 = 0;
		// Each argument is turned into text and split on commas, and every piece must parse as a
		// double or parseDouble throws. The weight list needs at least as many entries as the
		// value list; extra weights are never read.
		String[] vlaueArray = vals[0].toString().split(",");
		String[] weightValueArray = vals[1].toString().split(",");
		
		int len = vlaueArray.length;
		for(int i=0;i<len;i++) {
		    d_temp += Double.parseDouble(vlaueArray[i])*Double.parseDouble(weightValueArray[i]);
			d_temp2 += Double.parseDouble(weightValueArray[i]);
		}
		
		// Because the result is divided by the weight total, the weights need not add up to 1.
		// Values 10,9,8,7 with weights 0.2,0.1,0.3,0.4 give 8.1 / 1.0, about 8.1. A weight total
		// of zero yields an infinite or NaN double.
		return FunctionHelper.asNumber(d_temp/d_temp2);
	}

	public com.fr.report.script.Function.Type getType() {
		return MATH;
	}

	public String getCN() {
		return "WEIGHTEDAVERAGE(A1:A4,B1:B4): 返回指定数据的加权平均值。\n加权平均数是不同比重数据的平均数，加权平均数就是把原始数据按照合理的比例来计算。\nA1:A4,B1:B4:用于计算平均值的参数，A1~A4为数据，B1~B4为权值。\n示例:\n如果A1:A4为10,9,8,7，B1:B4为0.2,0.1,0.3,0.4则:\nWEIGHTEDAVERAGE(A1:A4,B1:B4)等于8.1。";
	}

	public String getEN() {
		return "WEIGHTEDAVERAGE (A1: A4, B1: B4): Returns the weighted average of the data.\nWeighted average is the average of the different proportion of the data.\nThe weighted average number of original data is to be calculated in accordance with a reasonable proportion.\nExample:\nIf A1: A4 is 10,9,8,7，B1:B4 is 0.2,0.1,0.3,0.4then:\nWEIGHTEDAVERAGE (A1: A4, B1: B4) equals 8.1.\n";
	}

}
