/*
 * Implements SUBSTITUTE: run turns the text argument into a string and replaces old_text with
 * new_text, either at every occurrence or only at the one picked by the optional fourth argument.
 * Old text is matched, and new text inserted, literally rather than as regex syntax.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;

import java.util.regex.Matcher;

public class SUBSTITUTE extends AbstractFunction {

	public Object run(Object[] args) {
		if (args.length < 3)
			return Primitive.ERROR_NAME;
		
		Object text = args[0];
		Object oldText = args[1];
		Object newText = args[2];
		// num stays -1 unless the fourth argument is a Number, and then its absolute value is
		// used, so -2 acts like 2. A non-numeric fourth argument means replace all, and a num of 0
		// matches neither branch below and returns the text unchanged.
		int num = -1;
		if(args.length > 3){
			if(args[3] instanceof Number){
				num = Math.abs(((Number)args[3]).intValue());
			}
		}
		String str1 = "" + text;
		int preNum = -1;
		if(num < 0){
			// \Q...\E makes oldText a literal pattern, and Matcher.quoteReplacement keeps $ or \
			// in newText from being read as group references.
			str1 = str1.replaceAll("\\Q"+oldText+"\\E", Matcher.quoteReplacement("" + newText));
		} else if(num > 0){
			// Each pass searches from one past the previous hit, so after num passes preNum is the
			// start of the num-th occurrence. For "July 28, 2000", "2" and num 2 it becomes 5,
			// then 9.
			for(int i = 0; i < num; i ++){
				preNum = str1.indexOf(oldText.toString(), preNum + 1);
			}
			// the requested occurrence does not exist
			if (preNum < 0) {
				return str1;
			}
			String str2 = str1.substring(0, preNum);
			// Only the tail from preNum is searched, so replaceFirst hits exactly the chosen
			// occurrence, and the example becomes "July 28, " + "1000".
			str1 = str1.substring(preNum, str1.length()).replaceFirst("\\Q"+oldText+"\\E", Matcher.quoteReplacement(newText.toString()));
			
			str1 = str2.concat(str1);
		}
		
		return str1;
	}

	public Function.Type getType() {
		return Function.TEXT;
	}

	public String getCN() {
		return "SUBSTITUTE(text,old_text,new_text,instance_num): 用new_text替换文本串中的old_text。\nText:需要被替换字符的文本，或含有文本的单元格引用。\nOld_text:需要被替换的部分文本。\nNew_text:用于替换old_text的文本。\nInstance_num:指定用new_text来替换第几次出现的old_text。如果指定了instance_num，则只有指定位置上的old_text被替换，否则文字串中出现的所有old_text都被new_text替换。\n备注:\n    如果需要替换文本串中的指定文本，则使用SUBSTITUTE函数；如果需要替换文本串中指定位置上的任意文本，则使用REPLACE函数。\n示例:\nSUBSTITUTE(\"data base\",\"base\",\"model\")等于“data model”。\nSUBSTITUTE(\"July 28, 2000\",\"2\",\"1\",1)等于“July 18, 2000”。\nSUBSTITUTE(\"July 28, 2000\",\"2\",\"1\")等于“July 18, 1000”。\nSUBSTITUTE(\"July 28, 2000\",\"2\",\"1\",2)等于“July 28, 1000”。 ";
	}
	
	public String getEN() {
		return "SUBSTITUTE(text,old_text,new_text,instance_num): Substitutes new_text for old_text in a text string.\nText is the text or the reference to a cell containing text for which you want to substitute characters.\nOld_text is the text you want to replace.\nNew_text is the text you want to replace old_text with.\nInstance_num specifies which occurrence of old_text you want to replace with new_text. If you specify instance_num, only that instance of old_text is replaced. Otherwise, every occurrence of old_text in text is changed to new_text.\n\nRemarks:\n    Use SUBSTITUTE when you want to replace specific text in a text string; use REPLACE when you want to replace any text that occurs in a specific location in a text string.\n\nExample:\n   SUBSTITUTE(\"data base\",\"base\",\"model\") = \"data model\"\n   SUBSTITUTE(\"July 28, 2000\",\"2\",\"1\",1) = \"July 18, 2000\"\n   SUBSTITUTE(\"July 28, 2000\",\"2\",\"1\") = \"July 18, 1000\"\n   SUBSTITUTE(\"July 28, 2000\",\"2\",\"1\",2) = \"July 28, 1000\"";
	}
}
