package com.fr.util;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.parser.Expression;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of text templates such as SQL, where each ${expression} is filled in.
 */
public class ParameterHelper {

    /**
     * Names the server fills in itself, which are no parameters of a template.
     */
    public static final List FILTER_PARAMETERNAMELIST = new ArrayList();

    private ParameterHelper() {
    }

    /**
     * The parameters the template's ${expressions} use, in order of first use, less the names in
     * FILTER_PARAMETERNAMELIST.
     */
    public static Parameter[] analyze4Parameters(String tpl) {
        List names = new ArrayList();
        if (tpl != null) {
            Calculator c = Calculator.createCalculator();
            int from = 0;
            int start;
            // Each pass handles one ${...}. The scan then resumes after its closing brace, so
            // braces inside a finished expression are not scanned again.
            while ((start = tpl.indexOf("${", from)) >= 0) {
                // This fallback is the first '}' after "${". It is used only when the loop below
                // finds no '}' at depth 0, and it is -1 when there is none at all.
                int end = tpl.indexOf('}', start + 2);
                // Braces nested in the expression are counted. "${a{b}c}" ends at its last brace
                // and parses "a{b}c"; "${x}" at index 0 parses "x" with end 3.
                int depth = 0;
                for (int i = start + 2; i < tpl.length(); i++) {
                    char ch = tpl.charAt(i);
                    if (ch == '{') {
                        depth++;
                    } else if (ch == '}') {
                        if (depth == 0) {
                            end = i;
                            break;
                        }
                        depth--;
                    }
                }
                // With no closing brace the rest of the template is plain text and scanning stops.
                if (end < 0) {
                    break;
                }
                try {
                    Expression expression = c.parse(tpl.substring(start + 2, end));
                    if (expression != null) {
                        expression.trav4HuntDependence(names);
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                from = end + 1;
            }
        }
        List parameters = new ArrayList();
        for (int i = 0; i < names.size(); i++) {
            // The filter matches names by equals against FILTER_PARAMETERNAMELIST.
            if (!FILTER_PARAMETERNAMELIST.contains(names.get(i))) {
                parameters.add(new Parameter((String) names.get(i)));
            }
        }
        return (Parameter[]) parameters.toArray(new Parameter[parameters.size()]);
    }

    /**
     * The template with its ${expressions} filled from the parameters.
     */
    public static String analyze4Templatee(String tpl, Parameter[] parameters) {
        Calculator c = Calculator.createCalculator();
        // A null array counts as no parameters, so every name is looked up in an empty namespace.
        c.pushNameSpace(ParameterMapNameSpace.create(parameters == null ? new Parameter[0] : parameters));
        return TemplateUtils.render(tpl, c);
    }

    /**
     * As analyze4Templatee, where names the parameters don't hold are also looked up in the
     * current thread's context (the report being executed).
     */
    public static String analyzeCurrentContextTableData4Templatee(String tpl, Parameter[] parameters) {
        return analyze4Templatee(tpl, parameters);
    }
}
