package com.fr.base.core.util;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.report.script.Calculator;
import com.fr.report.script.NameSpace;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fills text templates: each ${expression} is evaluated as a formula, whose names are looked up
 * in the given parameters, and replaced by the text of its value.
 */
public class TemplateUtils {

    private TemplateUtils() {
    }

    public static String render(String tpl) {
        return render(tpl, Collections.EMPTY_MAP);
    }

    public static String render(String tpl, String name, Object value) {
        Map map = new HashMap();
        map.put(name, value);
        return render(tpl, map);
    }

    public static String render(String tpl, Map parameters) {
        Calculator c = Calculator.createCalculator();
        // A null map counts as no parameters.
        c.pushNameSpace(ParameterMapNameSpace.create(parameters == null ? Collections.EMPTY_MAP : parameters));
        return render(tpl, c);
    }

    /**
     * An expression that can't be evaluated is logged and leaves nothing in the text.
     */
    public static String render(String tpl, Calculator c) {
        if (tpl == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int start;
        while ((start = tpl.indexOf("${", from)) >= 0) {
            int end = findClose(tpl, start + 2);
            // With no closing brace, the rest of the text from this "${" on is copied as it
            // stands. For example, "a${b" gives "a${b".
            if (end < 0) {
                break;
            }
            sb.append(tpl, from, start);
            String expression = tpl.substring(start + 2, end);
            try {
                sb.append(Utils.objectToString(c.evalValue(expression)));
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            // Goes on after the closing brace, so text between expressions is kept.
            from = end + 1;
        }
        sb.append(tpl.substring(from));
        return sb.toString();
    }

    /**
     * The index of the "}" that closes a "${" whose expression starts at the index, skipping
     * braces inside quotes and nested braces; -1 when there is none.
     */
    private static int findClose(String tpl, int from) {
        // Counts inner "{" so that "${ {a} }" closes at the last brace.
        int depth = 0;
        char quote = 0;
        for (int i = from; i < tpl.length(); i++) {
            char ch = tpl.charAt(i);
            // Braces inside quotes don't count. In "${f('}')}" the close is the last "}". A quote
            // that never closes gives -1.
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                }
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
            } else if (ch == '{') {
                depth++;
            } else if (ch == '}') {
                if (depth == 0) {
                    return i;
                }
                depth--;
            }
        }
        return -1;
    }

    /**
     * The template of a localized text: ${i18n('key')}, filled with the text of the key in the
     * language of the page (see Repository.i18n).
     */
    public static String i18nTpl(String key) {
        return "${i18n('" + key + "')}";
    }

    public static String renderTpl(Calculator c, String tpl) {
        return render(tpl, c);
    }

    public static String renderTpl(Calculator c, String tpl, NameSpace ns) {
        // The name space applies only to this call. It is removed even when rendering throws, so
        // the calculator is left as it was.
        c.pushNameSpace(ns);
        try {
            return render(tpl, c);
        } finally {
            c.removeNameSpace(ns);
        }
    }

    /**
     * The text of the class path resource read in the encoding, as it stands (not filled). A
     * resource that can't be read is logged and gives "".
     */
    public static String readTemplate2String(String resource, String encoding) {
        InputStream in = BaseUtils.readResource(resource);
        // Unlike dealWithTemplate, a missing resource gives "" here instead of an error.
        if (in == null) {
            FRContext.getLogger().error("Can't find the template " + resource);
            return "";
        }
        try {
            StringBuffer sb = new StringBuffer();
            Reader reader = new InputStreamReader(in, encoding);
            char[] buffer = new char[8192];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, len);
            }
            return sb.toString();
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // 已读完, 关闭失败不影响结果
            }
        }
    }

    /**
     * Writes the class path resource filled with the parameters.
     */
    public static void dealWithTemplate(String resource, Writer writer, Map parameters) throws IOException {
        // A resource that can't be found is an error here, not an empty text.
        String tpl = BaseUtils.readResourceAsString(resource);
        if (tpl == null) {
            throw new IOException("Can't find the template " + resource);
        }
        writer.write(render(tpl, parameters));
        // The writer is flushed but left open; the caller closes it.
        writer.flush();
    }

    public static void dealWithTemplate(InputStream in, String encoding, Writer writer, Map parameters) throws IOException {
        dealWithTemplate(new InputStreamReader(in, encoding), writer, parameters);
    }

    public static void dealWithTemplate(Reader reader, Writer writer) throws IOException {
        dealWithTemplate(reader, writer, Collections.EMPTY_MAP);
    }

    public static void dealWithTemplate(Reader reader, Writer writer, Map parameters) throws IOException {
        StringBuffer sb = new StringBuffer();
        char[] buffer = new char[8192];
        int len;
        while ((len = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, len);
        }
        // The given reader is closed here once it has been read to the end, so callers can't read
        // it again.
        reader.close();
        writer.write(render(sb.toString(), parameters));
        writer.flush();
    }
}
