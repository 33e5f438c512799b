/*
 * Computes the sample standard deviation of one FArray: run copies its elements into doubles,
 * average supplies the mean, and variance, given the same array twice, sums the squared
 * deviations. The square root of that sum over n − 1 is returned as a number.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

public class STDEV extends AbstractFunction {

    public Object run(Object[] obj) {
    	FArray array1 = null;
    	try{
    		// A missing or non-FArray first argument falls into the catch and gives ERROR_VALUE.
    		array1 = (FArray)obj[0];
    	}catch(Exception ex){
    		return Primitive.ERROR_VALUE;
    	}
    	
    	double[] array_1 = new double[array1.length()];
    	
    	for(int i = 0,len = array1.length(); i < len; i ++){
    		// Each element is parsed from its text form, so a non-numeric element throws
    		// NumberFormatException out of run.
    		array_1[i] = Double.parseDouble(array1.elementAt(i).toString());
    	}
    	
        double average_1 = this.average(array_1);
        double deviation = variance(array_1, array_1, average_1, average_1);
        // Dividing by n − 1 gives the sample estimate: [1,2,3] has mean 2 and squared deviations
        // 1+0+1 = 2, and 2/2 = 1, so the result is 1. The value is narrowed to float before it is
        // converted.
        float fDeviation = (float)Math.sqrt(deviation / (array_1.length - 1));

        return FunctionHelper.asNumber(fDeviation);
    }

    /**
     * 求平均值
     */
    private double average(double[] array) {
        double sum = 0.0d;
        for (double value: array) {
        	sum += value;
        }
        return sum / array.length;
    }

    /**
     * 求离差乘积之和
     */
    private double variance(double[] x, double[] y, double x_average,
                            double y_average) {
        double result = 0.0d;
        for (int i = 0, len = x.length; i < len; ++i) {
            result += (x[i] - x_average) 
            		* (y[i] - y_average);
        }
        return result;
    }
    
	public String getCN() {
		return "STDEV(array1): 计算数据系列的标准偏差(与Excel的同名函数作用相同)。\n\n示例:\nCORREL([1,2,3])=1。\n";
	}
	
	public String getEN() {
		return "CORREL(array1,array2): Estimates standard deviation based on one series of data.(the same with function in Excel)\n\nExample:\n   CORREL([1,2,3]) the standard deviation is 1.\n";
	}
}
