/*
 * Implements STARTWITH as a text function: run checks whether the string form of its first
 * argument begins with the string form of its second and returns the answer as a Boolean.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

public class STARTWITH extends AbstractFunction {

	public Object run(Object[] args) {
		if (args.length != 2)
			return Primitive.ERROR_VALUE;
		// Both sides go through toString, so numbers compare by their text, e.g. 123 and 12 give
		// true, and String.startsWith matches case exactly.
		return Boolean.valueOf(args[0].toString().startsWith(args[1].toString()));
	}

	public Function.Type getType() {
		return Function.TEXT;
	}

	public String getCN() {
		return "STARTWITH(str1，str2):判断字符串str1是否以str2开始。\n备注:\n    str1和str2都是大小写敏感的。\n示例:\nSTARTWITH(\"FineReport\",\"Fine\")等于true。\nSTARTWITH(\"FineReport\",\"Report\")等于false。\nSTARTWITH(\"FineReport\"，\"Fine\")等于false。";
	}
	
	public String getEN() {
		return "STARTWITH(string1,string2):Judge whether string1 starts with string2.\nIf string1 starts with string2,return true,else return false.\n\nRemarks:\nThe two strings are all Case-insensitive.\n\nExample:\nSTARTWITH(\"FineReport\",\"Fine\") returns true.\nSTARTWITH(\"FineReport\",\"Report\") returns false.\nSTARTWITH(\"FineReport\",\"fine\") returns false. ";
	}
}
