package com.fr.report.script;

import antlr.ANTLRException;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.file.FunctionManager;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.script.core.parser.Expression;
import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.Parser;
import com.fr.report.script.core.parser.UtilEvalError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The formula engine: parses formula text into an expression tree and evaluates it. Names in a
 * formula are resolved through the calculator's own variables (set) and then through its name
 * spaces in the order they were pushed; attributes carry the context (the report, the current
 * cell, the table data source...) keyed by class.
 */
public class Calculator {

    /**
     * Turns what a name space resolved (cell elements, arrays of them) into plain values.
     */
    public static interface ValueConverter {
        public Object result2Value(Object object);
    }

    /**
     * Static and shared by every calculator; while unset, evalValue returns raw values unchanged.
     */
    private static ValueConverter valueConverter;

    /**
     * Stays set for the thread until null is passed, so a thread reused for another request keeps
     * it unless it is cleared.
     */
    private static ThreadLocal threadSavedNameSpace = new ThreadLocal();

    private static final String FUNCTION_PACKAGE = "com.fr.report.script.function.";

    private static final int PARSED_CACHE_SIZE = 512;

    /**
     * Parsed formulas by text; nodes keep no evaluation state, so they are shared.
     */
    private static final Map parsedCache = Collections.synchronizedMap(new LinkedHashMap(16, 0.75f, true) {
        // The map is built with access order, so each get moves an entry to the end and the least
        // recently used formula is dropped once there are more than 512. Because get changes the
        // order, reads need the synchronized wrapper as well as writes.
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > PARSED_CACHE_SIZE;
        }
    });

    /**
     * Function classes of com.fr.report.script.function by upper-case name.
     */
    private static final Map functionClassCache = Collections.synchronizedMap(new HashMap());

    private Map attributes = new HashMap();
    private Map variables = new HashMap();
    /**
     * Lookups go through this list in push order, and the first non-null answer wins.
     */
    private List nameSpaceList = new ArrayList();

    protected Calculator() {
    }

    /**
     * A new calculator with no name spaces and no attributes.
     */
    public static Calculator createCalculator() {
        return new Calculator();
    }

    public static void setValueConverter(ValueConverter converter) {
        valueConverter = converter;
    }

    public static ValueConverter getValueConverter() {
        return valueConverter;
    }

    /**
     * Saves a name space for the current thread; every calculator of the thread asks it after its
     * own name spaces. Null clears it.
     */
    public static void putThreadSavedNameSpace(NameSpace nameSpace) {
        if (nameSpace == null) {
            threadSavedNameSpace.remove();
        } else {
            threadSavedNameSpace.set(nameSpace);
        }
    }

    public static NameSpace getThreadSavedNameSpace() {
        return (NameSpace) threadSavedNameSpace.get();
    }

    /**
     * Sets a variable of this calculator; it is found before any name space. A null value removes
     * it.
     */
    public void set(String name, Object value) {
        // Because null removes the variable, a variable can never be null and so hide a name
        // space's value for the same name.
        if (value == null) {
            variables.remove(name);
        } else {
            variables.put(name, value);
        }
    }

    public Object get(String name) {
        return variables.get(name);
    }

    public void remove(String name) {
        variables.remove(name);
    }

    public void setAttribute(Object key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public Object removeAttribute(Object key) {
        return attributes.remove(key);
    }

    /**
     * Adds a name space after those already pushed; one already there is not added again.
     */
    public void pushNameSpace(NameSpace nameSpace) {
        // contains compares with equals, so a name space equal to one already pushed is not added.
        if (nameSpace != null && !nameSpaceList.contains(nameSpace)) {
            nameSpaceList.add(nameSpace);
        }
    }

    public void removeNameSpace(NameSpace nameSpace) {
        nameSpaceList.remove(nameSpace);
    }

    /**
     * Sets the cell being calculated, the attribute keyed ColumnRow.class; null removes it.
     */
    public void setCurrentColumnRow(ColumnRow columnRow) {
        if (columnRow == null) {
            attributes.remove(ColumnRow.class);
        } else {
            attributes.put(ColumnRow.class, columnRow);
        }
    }

    public ColumnRow getCurrentColumnRow() {
        return (ColumnRow) attributes.get(ColumnRow.class);
    }

    /**
     * The value of a name: the calculator's variables first (for a String name), then each name
     * space in the order pushed, then the thread's saved name space; null when none knows it.
     */
    public Object resolveVariable(Object name) {
        // Only String names are looked up among the variables; other atoms go straight to the name
        // spaces.
        if (name instanceof String && variables.containsKey(name)) {
            return variables.get(name);
        }
        for (int i = 0; i < nameSpaceList.size(); i++) {
            Object value = ((NameSpace) nameSpaceList.get(i)).getVariable(name, this);
            if (value != null) {
                return value;
            }
        }
        NameSpace saved = getThreadSavedNameSpace();
        if (saved != null) {
            // The saved name space is asked last, and its answer is returned as it is, even null.
            return saved.getVariable(name, this);
        }
        return null;
    }

    /**
     * The function the name spaces give for the name, in the order pushed; null when none does.
     */
    public Function resolveMethod(Object name) {
        for (int i = 0; i < nameSpaceList.size(); i++) {
            Function f = ((NameSpace) nameSpaceList.get(i)).getMethod(name, this);
            if (f != null) {
                return f;
            }
        }
        NameSpace saved = getThreadSavedNameSpace();
        if (saved != null) {
            return saved.getMethod(name, this);
        }
        return null;
    }

    /**
     * The cell elements related to the position, from the first name space that has them.
     */
    public Object resolveRelateCellElements(ColumnRow columnRow) {
        for (int i = 0; i < nameSpaceList.size(); i++) {
            Object o = ((NameSpace) nameSpaceList.get(i)).getRelateCellElements(columnRow, this);
            if (o != null) {
                return o;
            }
        }
        NameSpace saved = getThreadSavedNameSpace();
        if (saved != null) {
            return saved.getRelateCellElements(columnRow, this);
        }
        return null;
    }

    /**
     * The function of that name: from the name spaces first, then the class of the same name
     * (in upper case) in com.fr.report.script.function, then the functions FunctionManager
     * registers (names compared without case). A new instance is made for each call; null when
     * there is no such function.
     */
    public Function resolveFunction(String name) {
        if (name == null) {
            return null;
        }
        // A function from a name space is returned as given; only the classes found below are
        // instantiated here.
        Function f = resolveMethod(name);
        if (f != null) {
            return f;
        }
        // Only an upper-case class name is tried: "sum" and "Sum" both look for the class SUM in
        // the function package.
        String upper = name.toUpperCase();
        // Only classes that were found are cached, so a name with no built-in class is looked up
        // with Class.forName again on every call.
        Class cls = (Class) functionClassCache.get(upper);
        if (cls == null) {
            try {
                Class found = Class.forName(FUNCTION_PACKAGE + upper);
                // An interface, an abstract class or a class that is not a Function is skipped and
                // not cached, so registered functions still get a turn.
                if (Function.class.isAssignableFrom(found)
                        && !java.lang.reflect.Modifier.isAbstract(found.getModifiers())) {
                    cls = found;
                    functionClassCache.put(upper, cls);
                }
            } catch (ClassNotFoundException e) {
                // not a built-in function
            } catch (LinkageError e) {
                // a class of that name that cannot be loaded is no function
            }
        }
        // Registered functions are tried only when no built-in class matches, so a built-in wins
        // over a registered function of the same name.
        if (cls == null) {
            cls = registeredFunctionClass(name);
        }
        if (cls == null) {
            return null;
        }
        try {
            // This needs an accessible no-argument constructor; a failure is logged and counts as
            // no function.
            return (Function) cls.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private static Class registeredFunctionClass(String name) {
        FunctionManager manager;
        try {
            // If FunctionManager cannot be obtained, this counts as having no registered
            // functions.
            manager = FunctionManager.getInstance();
        } catch (RuntimeException e) {
            return null;
        }
        if (manager == null) {
            return null;
        }
        // The list is scanned on every lookup. The first definition whose name matches and whose
        // class loads as a Function wins; one that fails to load is logged and the scan goes on.
        for (int i = 0; i < manager.getFunctionDefCount(); i++) {
            FunctionDef def = manager.getFunctionDef(i);
            if (def != null && def.getName() != null && def.getName().equalsIgnoreCase(name)
                    && def.getClassName() != null) {
                try {
                    Class cls = Class.forName(def.getClassName(), true, functionClassLoader());
                    if (Function.class.isAssignableFrom(cls)) {
                        return cls;
                    }
                } catch (ClassNotFoundException e) {
                    FRContext.getLogger().error("Function class not found: " + def.getClassName(), e);
                } catch (LinkageError e) {
                    FRContext.getLogger().error("Function class cannot be loaded: " + def.getClassName(), e);
                }
            }
        }
        return null;
    }

    private static ClassLoader functionClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // With no context class loader set on the thread, this class's own loader is used.
        return loader == null ? Calculator.class.getClassLoader() : loader;
    }

    /**
     * Parses formula text (a leading "=" is skipped); blank text gives null.
     */
    public Expression parse(String statement) throws ANTLRException {
        if (statement == null) {
            return null;
        }
        // The cache key is the exact text, so "=A1" and "A1" are separate entries. A null parse
        // result is not cached, so blank text is parsed every time.
        Expression expression = (Expression) parsedCache.get(statement);
        if (expression == null) {
            expression = Parser.parse(statement);
            if (expression != null) {
                parsedCache.put(statement, expression);
            }
        }
        return expression;
    }

    /**
     * The raw value of the node: what the name spaces gave is passed on as it is.
     */
    public Object eval(Node node) throws UtilEvalError {
        return node == null ? null : node.eval(this);
    }

    public Object eval(String statement) throws UtilEvalError {
        return eval(parseForEval(statement));
    }

    public Object eval(Formula formula) throws UtilEvalError {
        return formula == null ? null : eval(formula.getContent());
    }

    /**
     * The value of the node, with cell elements turned into their values by the ValueConverter
     * (when one is set).
     */
    public Object evalValue(Node node) throws UtilEvalError {
        return toValue(eval(node));
    }

    public Object evalValue(String statement) throws UtilEvalError {
        return evalValue(parseForEval(statement));
    }

    public Object evalValue(Formula formula) throws UtilEvalError {
        // A null formula still goes through the converter, so the result is whatever the converter
        // gives for null.
        return formula == null ? toValue(null) : evalValue(formula.getContent());
    }

    private Expression parseForEval(String statement) throws UtilEvalError {
        try {
            return parse(statement);
        } catch (ANTLRException e) {
            // A parse error becomes a UtilEvalError so eval callers deal with one exception type;
            // the ANTLR cause is kept.
            throw new UtilEvalError(e.getMessage(), e);
        }
    }

    private Object toValue(Object raw) {
        // Read once into a local, so a concurrent setValueConverter cannot change it between the
        // null check and the call.
        ValueConverter converter = valueConverter;
        return converter == null ? raw : converter.result2Value(raw);
    }

    /**
     * The statement rewritten for the cell at columnRow: each cell range becomes the cells it
     * expanded to, as the ExTool held under ExTool.TAG tells. Without an ExTool, or when the
     * statement does not parse, the statement comes back unchanged.
     */
    public String exStatement(ColumnRow columnRow, String statement) {
        if (statement == null || getAttribute(com.fr.report.script.core.ExTool.TAG) == null) {
            return statement;
        }
        // The current cell is swapped only for this rewrite and restored in finally, even when
        // exString throws. A null columnRow keeps the current cell.
        Object old = attributes.get(ColumnRow.class);
        if (columnRow != null) {
            attributes.put(ColumnRow.class, columnRow);
        }
        try {
            Expression expression = parse(statement);
            return expression == null ? statement : expression.exString(this);
        } catch (ANTLRException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return statement;
        } finally {
            // When there was no current cell before, the entry is removed rather than set to null,
            // so getCurrentColumnRow gives null as it did before.
            if (old == null) {
                attributes.remove(ColumnRow.class);
            } else {
                attributes.put(ColumnRow.class, old);
            }
        }
    }

    /**
     * The cell ranges of the current sheet that the statement refers to, in order, each once.
     */
    public static ColumnRowRange[] relatedColumnRowRangeArray(String statement) throws ANTLRException {
        // This bypasses the parse cache and passes the ANTLRException on to the caller.
        Expression expression = Parser.parse(statement);
        if (expression == null) {
            return new ColumnRowRange[0];
        }
        List list = new ArrayList();
        expression.trav4HuntCRR(list);
        // The LinkedHashSet drops repeats by equals and keeps the order of first appearance:
        // "A1+B2+A1" gives A1, B2.
        Set set = new LinkedHashSet(list);
        return (ColumnRowRange[]) set.toArray(new ColumnRowRange[set.size()]);
    }

    /**
     * Every cell of the current sheet that the statement refers to (all cells of a range), in
     * order, each once.
     */
    public static ColumnRow[] relatedColumnRowArray(String statement) throws ANTLRException {
        ColumnRowRange[] ranges = relatedColumnRowRangeArray(statement);
        // Cells shared by overlapping ranges appear once: A1:A2 and A2:A3 give A1, A2, A3.
        Set set = new LinkedHashSet();
        for (int i = 0; i < ranges.length; i++) {
            ColumnRow[] crs = ranges[i].getColumnRows();
            for (int j = 0; j < crs.length; j++) {
                set.add(crs[j]);
            }
        }
        return (ColumnRow[]) set.toArray(new ColumnRow[set.size()]);
    }

    /**
     * The parameters with the values to run with: the value the calculator knows for the name
     * (given by the user or the session), else the parameter's own default; a formula is
     * evaluated. The given parameters are not changed; null gives an empty array.
     */
    public static Parameter[] processParameters(Calculator calculator, Parameter[] parameters) {
        if (parameters == null) {
            return new Parameter[0];
        }
        Parameter[] result = new Parameter[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Parameter p = parameters[i];
            // A null entry leaves null at the same index, so the result stays aligned with the
            // input.
            if (p == null) {
                continue;
            }
            Object value = null;
            if (calculator != null && p.getName() != null) {
                value = calculator.resolveVariable(p.getName());
                if (value == null) {
                    // The name is tried as given, then with "$" in front: for "area" the
                    // calculator is asked for "area", then "$area".
                    value = calculator.resolveVariable("$" + p.getName());
                }
            }
            // The parameter's own value is used only when neither lookup gave one.
            if (value == null) {
                value = p.getValue();
            }
            // Without a calculator, a Formula value is kept as it is and not evaluated.
            if (value instanceof Formula && calculator != null) {
                try {
                    value = calculator.evalValue((Formula) value);
                } catch (UtilEvalError e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    // A formula that fails gives this parameter a null value, and the other
                    // parameters are still processed.
                    value = null;
                }
            }
            result[i] = new Parameter(p.getName(), value);
        }
        return result;
    }
}
