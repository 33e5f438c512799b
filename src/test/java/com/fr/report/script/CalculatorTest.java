package com.fr.report.script;

import antlr.ANTLRException;
import com.fr.base.ColumnRow;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.UtilEvalError;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class CalculatorTest {

    /**
     * Answers cell references as the report's cell name spaces do: one cell gives its value, a
     * range an FArray of the values row by row.
     */
    private static class CellNameSpace extends AbstractNameSpace {
        /**
         * Keyed by the ColumnRow parsed from each cell name, matching what a parsed reference
         * yields.
         */
        private Map cells = new HashMap();

        /**
         * Returns this so cells can be chained.
         */
        CellNameSpace put(String cell, Object value) {
            cells.put(ColumnRow.valueOf(cell), value);
            return this;
        }

        public Object getVariable(Object var, Calculator calculator) {
            // Anything other than a cell reference, such as a parameter name, gets null.
            if (!(var instanceof ColumnRowRange)) {
                return null;
            }
            ColumnRow[] crs = ((ColumnRowRange) var).getColumnRows();
            // A single cell gives its raw value, or null if it was never put.
            if (crs.length == 1) {
                return cells.get(crs[0]);
            }
            // A range gives its values in getColumnRows order, with null for unset cells: A1:B2
            // over 10, 5, 1, 2 sums to 18.
            List values = new ArrayList();
            for (int i = 0; i < crs.length; i++) {
                values.add(cells.get(crs[i]));
            }
            return new FArray(values);
        }
    }

    /**
     * A new calculator each call, with no name spaces pushed.
     */
    private static Object eval(String formula) throws UtilEvalError {
        return Calculator.createCalculator().evalValue(formula);
    }

    private static Map map(String name, Object value) {
        Map map = new HashMap();
        map.put(name, value);
        return map;
    }

    @Test
    public void evaluatesFormulas() throws Exception {
        assertEquals(7, eval("=1+2*3"));
        assertEquals(6, eval("=SUM(1,2,3)"));
        assertEquals("data model", eval("=SUBSTITUTE(\"data base\",\"base\",\"model\")"));
        assertEquals(2006, eval("=YEAR(\"2006-05-05\")"));
        assertEquals(Boolean.TRUE, eval("=3>2"));
        assertEquals("small", eval("=SWITCH(1>2,TRUE,\"big\",FALSE,\"small\")"));
        // The expected "b" shows only the chosen branch of IF is evaluated, so 1/0 causes no
        // failure.
        assertEquals("b", eval("=IF(1 > 2, 1/0, \"b\")"));
        // IF with no else branch gives FALSE when the test fails.
        assertEquals(Boolean.FALSE, eval("=if(0, \"a\")"));

        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(map("area", "East")));
        c.pushNameSpace(new CellNameSpace().put("A1", new Integer(10)).put("B1", new Integer(5))
                .put("A2", new Integer(1)).put("B2", new Integer(2)));
        // $area resolves to "East" and & joins it with "-" and 1.
        assertEquals("East-1", c.evalValue("=$area&\"-\"&1"));
        assertEquals("East", c.evalValue("=area"));
        assertEquals(15, c.evalValue("=A1+B1"));
        assertEquals(18, c.evalValue("=SUM(A1:B2)"));
    }

    @Test
    public void errorsEndAsCallersCatchThem() throws Exception {
        Calculator c = Calculator.createCalculator();
        // Each formula is malformed: a missing operand or parenthesis, an unclosed string, an
        // unknown operator, an extra parenthesis.
        String[] broken = {"=1+", "=SUM(1,2", "=\"open", "=1 # 2", "=(1))"};
        // The same text goes through three entry points: evaluation reports a UtilEvalError, while
        // parsing and reference hunting report an ANTLRException.
        for (int i = 0; i < broken.length; i++) {
            try {
                c.evalValue(broken[i]);
                fail("evaluated " + broken[i]);
            } catch (UtilEvalError e) {
                // FormulaEvaluateService, DMLConfig
            }
            try {
                c.parse(broken[i]);
                fail("parsed " + broken[i]);
            } catch (ANTLRException e) {
                // BaseScriptUtils, ExpandExecutor
            }
            try {
                Calculator.relatedColumnRowArray(broken[i]);
                fail("hunted " + broken[i]);
            } catch (ANTLRException e) {
                // DMLConfig, Formula
            }
        }
        try {
            // A well-formed call to an unknown function fails only at evaluation, again as
            // UtilEvalError.
            c.evalValue("=NOSUCHFUNCTION(1)");
            fail("called a function that does not exist");
        } catch (UtilEvalError e) {
            // as above
        }
    }

    @Test
    public void operatorPrecedenceAndAssociativity() throws Exception {
        // Left to right: (10-4)-3=3, and (8/4)/2=1.
        assertEquals(3, eval("=10-4-3"));
        assertEquals(1, eval("=8/4/2"));
        // ^ also groups left: (2^3)^2=64, not 2^9=512.
        assertEquals(64, eval("=2^3^2"));
        // ^ binds tighter than *: 1+2*9=19.
        assertEquals(19, eval("=1+2*3^2"));
        assertEquals(9, eval("=(1+2)*3"));
        // % is a remainder at the level of *: (2*3)%4=2.
        assertEquals(2, eval("=2*3%4"));
        assertEquals(-1, eval("=-3+2"));
        assertEquals(Boolean.TRUE, eval("=1+2=3"));
        // + binds tighter than &: "a"&3 gives "a3".
        assertEquals("a3", eval("=\"a\"&1+2"));
        assertEquals(Boolean.TRUE, eval("=\"a\"&1=\"a1\""));
        // && groups before ||, so the right side 2>1 makes the whole TRUE.
        assertEquals(Boolean.TRUE, eval("=1>2&&1/0>0||2>1"));
        assertEquals(Boolean.FALSE, eval("=!(1<2)"));
    }

    @Test
    public void stringConcatenation() throws Exception {
        assertEquals("ab", eval("=\"a\"&\"b\""));
        assertEquals("12", eval("=1&2"));
        // + with a text operand joins as text, but "1"+"2" adds the numbers to 3.
        assertEquals("a1", eval("=\"a\"+1"));
        assertEquals(3, eval("=\"1\"+\"2\""));
        assertEquals("x", eval("=\"x\"&NULL"));
        // NULL joins as nothing, and 3.0 prints as "3".
        assertEquals("2.5|3", eval("=2.5&\"|\"&3.0"));
        assertEquals("say \"hi\"", eval("=\"say \\\"hi\\\"\""));
    }

    @Test
    public void comparisonOfMixedTypes() throws Exception {
        // Text that reads as a number compares numerically with a number: "10">9 is true.
        assertEquals(Boolean.TRUE, eval("=\"1\"=1"));
        assertEquals(Boolean.TRUE, eval("=\"10\">9"));
        // Text equality is case-sensitive.
        assertEquals(Boolean.FALSE, eval("=\"abc\"=\"ABC\""));
        assertEquals(Boolean.TRUE, eval("=\"abc\"<\"abd\""));
        assertEquals(Boolean.TRUE, eval("=TRUE=\"true\""));
        // NULL equals the empty string and sorts below 1.
        assertEquals(Boolean.TRUE, eval("=NULL=\"\""));
        assertEquals(Boolean.TRUE, eval("=NULL<1"));
        assertEquals(Boolean.TRUE, eval("=1<>\"a\""));
        assertEquals(Boolean.TRUE, eval("=TODATE(\"2000-01-02\")>TODATE(\"2000-01-01\")"));
        assertEquals(Boolean.TRUE, eval("=TODATE(2000,1,1)=TODATE(\"2000-01-01\")"));
    }

    @Test
    public void nameSpacesAreAskedInPushedOrder() throws Exception {
        NameSpace first = ParameterMapNameSpace.create(map("x", "first"));
        NameSpace second = ParameterMapNameSpace.create(map("x", "second"));
        NameSpace third = ParameterMapNameSpace.create(map("y", "third"));
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(first);
        c.pushNameSpace(second);
        c.pushNameSpace(third);
        // first is pushed again, so it is in the stack twice.
        c.pushNameSpace(first);
        assertEquals("first", c.evalValue("=$x"));
        assertEquals("third", c.evalValue("=$y"));
        // After the removal no name space answers x with "first", so second answers it.
        c.removeNameSpace(first);
        assertEquals("second", c.evalValue("=$x"));
        // A value set on the calculator answers the bare name x ahead of the pushed parameter.
        c.set("x", "own");
        assertEquals("own", c.evalValue("=x"));
    }

    @Test
    public void relatedColumnRowArray() throws Exception {
        // Each cell appears once though A1 is used twice, the range is expanded row by row, and
        // the other sheet's D4 and parameter $p are left out.
        ColumnRow[] crs = Calculator.relatedColumnRowArray("=A1+SUM(B1:C2)*A1+Sheet2!D4+$p");
        assertArrayEquals(new ColumnRow[]{ColumnRow.valueOf("A1"), ColumnRow.valueOf("B1"),
                ColumnRow.valueOf("C1"), ColumnRow.valueOf("B2"), ColumnRow.valueOf("C2")}, crs);
        assertEquals(Arrays.asList(new ColumnRow[0]), Arrays.asList(Calculator.relatedColumnRowArray("=1+2")));
    }

    @Test
    public void days360TakesALogicalMethod() throws Exception {
        // FALSE is the U.S. method: the end on the 30th with a start moved to the 30th
        assertEquals(60, eval("=DAYS360(\"2008/1/31\",\"2008/3/30\",FALSE)"));
        // TRUE is the European method: an end on the 31st becomes the 30th
        assertEquals(15, eval("=DAYS360(\"2008/1/15\",\"2008/1/31\",TRUE)"));
        // a date value, as a cell or parameter gives it, counts like its text
        Calculator c = Calculator.createCalculator();
        // Month 0 is January, so the parameter is 15 January 2008.
        c.pushNameSpace(ParameterMapNameSpace.create(map("start", new java.util.GregorianCalendar(2008, 0, 15).getTime())));
        // With no method argument the end date keeps its 31st: 31-15=16, one more than the
        // European result above.
        assertEquals(16, c.evalValue("=DAYS360($start,\"2008/1/31\")"));
    }

    @Test
    public void daysOfQuarterWithNoArgumentIsTodaysQuarter() throws Exception {
        Calculator c = Calculator.createCalculator();
        c.pushNameSpace(ParameterMapNameSpace.create(map("today", new java.util.Date())));
        // The no-argument call is expected to match the call given the current date.
        assertEquals(c.evalValue("=DAYSOFQUARTER($today)"), c.evalValue("=DAYSOFQUARTER()"));
    }
}
