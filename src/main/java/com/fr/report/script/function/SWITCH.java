/*
 * Implements switch over unevaluated argument nodes: the test expression is evaluated once, then
 * the value nodes at odd positions are evaluated in order and compared with it.
 */
package com.fr.report.script.function;

import com.fr.base.core.ComparatorUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.CalculatorEmbeddedFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.UtilEvalError;

public class SWITCH extends CalculatorEmbeddedFunction {

	public Object evalExpression(Node[] exp) throws UtilEvalError {
		if (exp.length < 2) {
			return Primitive.ERROR_NAME;
		}
		Calculator c = getCalculator();
		Object testObj = c.evalValue(exp[0]);
		for (int i = 1; i < exp.length; i += 2) {
			// Only the result node of the first match is evaluated, and a trailing value with no
			// result never matches. switch(2, 1, "a", 2, "b") returns "b", and no match gives
			// Primitive.NULL.
			if (ComparatorUtils.equals(testObj, c.evalValue(exp[i])) && i + 1 < exp.length) {
				return c.eval(exp[i + 1]);
			}
		}
		return Primitive.NULL;
	}

	public Function.Type getType() {
		return Function.LOGIC;
	}

	public String getCN() {
		return "switch(表达式, 值1, 结果1, 值2, 结果2, ...)\n如果表达式的结果是值1，整个函数返回结果1\n如果表达式的结果是值2，整个函数返回结果2\n如果表达式的结果是值3，整个函数返回结果3\n等等\n";
	}
	
	public String getEN() {
		return "";
	}
}
