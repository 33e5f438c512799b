/*
 * Evaluates a two-argument call by turning the first argument's value into an FArray and passing
 * it to the subclass's run method. The remaining argument nodes go to run without being evaluated.
 */
package com.fr.report.script;

import com.fr.base.ArrayUtils;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.UtilEvalError;

public abstract class LambdaFunction extends CalculatorEmbeddedFunction {

	@Override
	public Object evalExpression(Node[] exps) throws UtilEvalError {
		// Exactly two argument nodes are accepted; any other count yields the error value rather
		// than throwing.
		if (exps.length != 2) {
			return Primitive.ERROR_VALUE;
		} else if (exps[0] == null) {
			return Primitive.NULL;
		} else {
			Object array = getCalculator().evalValue(exps[0]);
			FArray array1 = new FArray();
			// A non-array value, null included, becomes a one-element array, so run is always
			// given an FArray.
			if(!(array instanceof FArray)){
				array1.add(array);
			}else {
				array1 = (FArray) array;
			}
			return run(array1, (Node[]) ArrayUtils.subarray(exps, 1, exps.length));
		}
	}

	public abstract Object run(FArray array, Node[] exps);
}
