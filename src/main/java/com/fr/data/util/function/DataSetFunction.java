/*
 * Turns a parsed data set call into one of three abstract resolutions chosen by function name.
 * select and group work on the current context's rows, xselect and xgroup work on all rows, and
 * value reads a single cell. The SELECT and GROUP chars tell the subclass which of the two modes
 * to run.
 */
package com.fr.data.util.function;

import com.fr.report.script.core.parser.DatasetFunctionCall;
import com.fr.report.script.core.parser.Node;

/**
 * 数据集函数: 公式里的 ds1.select(列), ds1.group(列), ds1.value(行, 列).
 * select与group取当前上下文(父格)中的行, xselect与xgroup取数据集的全部行.
 */
public abstract class DataSetFunction {
    public static final char SELECT = 'S';
    public static final char GROUP = 'G';

    /**
     * 按函数名分派.
     */
    public Object resolveDatasetFunction(DatasetFunctionCall call) {
        // Matching ignores case, so SELECT and Select take the same branch. A null name becomes ""
        // and falls through to null.
        String fname = call.getFnName() == null ? "" : call.getFnName().toLowerCase();
        String source = call.getSourceName();
        Node[] nodes = call.getArguments();
        if ("select".equals(fname)) {
            return resolveFunction(source, nodes, SELECT);
        } else if ("group".equals(fname)) {
            return resolveFunction(source, nodes, GROUP);
        } else if ("xselect".equals(fname)) {
            return resolveXFunction(source, nodes, SELECT);
        } else if ("xgroup".equals(fname)) {
            return resolveXFunction(source, nodes, GROUP);
        } else if ("value".equals(fname)) {
            return resolveValue(source, nodes);
        }
        // Any other name, such as sum, resolves to null rather than raising an error.
        return null;
    }

    /**
     * 在当前上下文的行中取值.
     *
     * @param fname 数据集名
     * @param nodes 参数: 值公式, 过滤条件, 排序方向, 排序公式
     * @param type SELECT或GROUP
     */
    public abstract Object resolveFunction(String fname, Node[] nodes, char type);

    /**
     * 在数据集的全部行中取值.
     */
    public abstract Object resolveXFunction(String fname, Node[] nodes, char type);

    /**
     * 数据集第几行(1开始)第几列的值.
     */
    public abstract Object resolveValue(String fname, Node[] nodes);
}
