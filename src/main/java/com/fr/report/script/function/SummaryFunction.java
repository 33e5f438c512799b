/*
 * Base for numeric aggregate functions: run starts from init(), converts each non-null argument
 * with parseObject, and folds it into the running value with operation. It then returns the total
 * as a number.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

public abstract class SummaryFunction extends AbstractFunction {

	public Object run(Object[] args) {
		if (args.length < 1)
			return Primitive.ERROR_NAME;

		double result = init();

		for (int i = 0; i < args.length; i++) {
			if (args[i] != null) {
				result = operation(result, parseObject(args[i]));
			}
		}

		return FunctionHelper.asNumber(result);
	}

	protected abstract double parseObject(Object obj);

	protected abstract double operation(double result, double num);
	
	protected abstract double init();

	public Function.Type getType() {
		return Function.MATH;
	}
}
