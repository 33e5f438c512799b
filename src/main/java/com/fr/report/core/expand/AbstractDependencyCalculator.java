package com.fr.report.core.expand;

import com.fr.base.StringUtils;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.ListMap;
import com.fr.report.ResultElementCase;
import com.fr.report.TemplateElementCase;

import java.util.List;
import java.util.Map;

/**
 * A dependency calculator resolves the evaluation order of items that depend on one another.
 *
 */
public abstract class AbstractDependencyCalculator {
    /**
     * Maps names to item indices. While it is null, advance finds nothing and markDependencies
     * does nothing.
     */
    protected ListMap indexMap = null;

    protected int currentIndex = 0;
    /**
     * This index only moves forward, so items already visited through markDependencies are skipped
     * when reached.
     */
    protected int scanIndex = 0;
    /**
     * states, results and dependencyMatrix are indexed like items. Each matrix row is an int[] as
     * long as items, where 1 marks a dependency found while it was still being visited.
     */
    protected IntList states = null;

    protected static final int STATE_WAITING = 2;
    protected static final int STATE_DONE = 1;
    protected static final int STATE_VISITING = -1;
    protected static final int STATE_UNVISITED = 0;
    protected Map nameMap;
    protected List items; // The elements to be calculated.
    protected List dependencyMatrix; // Dependency relationships between elements.
    protected List results; // Computed values, by element index

    protected AbstractExpander current;

    /**
     * Compute the value of current element.
     *
     * @param current the current element to be calculated
     * @return the result value
     */
    protected abstract long computeValue(AbstractExpander current);

    /**
     * Called once no dependency of current element is still being visited.
     *
     * @param current the current analyzed element
     * @param result  the result computed for current element
     */
    protected abstract void applyValue(AbstractExpander current, long result);

    /**
     * Notifies the element has been resolved.
     *
     * @param index the index of resolved element in list
     */
    protected abstract void onResolved(int index);

    /**
     * Advance the iteration to next element. If it is a pending element or accomplished
     * one, we want to directly skip it to the next one.
     *
     * @return if succeeded.
     */
    protected boolean advance() {
        if (indexMap == null)
            return false;

        // Picks the next unvisited item. A null item in that slot ends the iteration.
        for (int i = scanIndex, size = states.size(); i < size; i++) {
            if (states.get(i) == STATE_UNVISITED) {
                currentIndex = i;
                scanIndex = i + 1;
                current = (AbstractExpander) items.get(i);

                return current != null;
            }
        }

        return false;
    }

    /**
     * Visitor method, executed for each accessible element to be calculated.
     *
     * @param current current element
     */
    protected void visit(AbstractExpander current) {
        // computeValue may call markDependencies, which visits unvisited dependencies first and
        // records any that are still being visited.
        states.set(currentIndex, STATE_VISITING);

        long result = computeValue(current);
        results.set(currentIndex, new Long(result));

        int[] denpencies = (int[]) dependencyMatrix.get(currentIndex);
        for (int i = 0; i < denpencies.length; i++) {
            // Only dependencies recorded as 1 count.
            if (denpencies[i] != 1)
                continue;

            // if any dependency is on-resolving, then put current element into queue
            if (states.get(i) == STATE_VISITING) {
                // applyValue is deferred, and the item waits until none of its recorded
                // dependencies is still being visited.
                states.set(currentIndex, STATE_WAITING);

                return;
            }
        }

        applyValue(current, result);

        // resolved: 1. self; 2. queue
        states.set(currentIndex, STATE_DONE);
        // A waiting item whose recorded dependencies have all left the visiting state is finished
        // through onResolved instead of applyValue.
        for (int i = 0; i < states.size(); i++) {
            if (states.get(i) != STATE_WAITING)
                continue;

            int[] rows = (int[]) dependencyMatrix.get(i);
            boolean resolved = true;
            for (int j = 0; j < rows.length; j++) {
                if (rows[j] != 1 || states.get(j) != STATE_VISITING) {
                    continue;
                }

                resolved = false;
                break;
            }

            if (!resolved) {
                continue;
            }

            onResolved(i);
            states.set(i, STATE_DONE);
        }
    }

    protected AbstractExpander getCurrent() {
        return current;
    }

    protected abstract TemplateElementCase getTemplateCase(int idx);

    protected abstract ResultElementCase getResultCase(int idx);

    /**
     * Returns the index of the given variable/formula in the variable/formula list.
     *
     * @param bufStr the given variable/formula string
     * @return the index of the given variable/formula in the variable/formula list
     */
    public int indexOfName(String bufStr) {
        // A blank name or a missing index map gives -1.
        if (StringUtils.isNotBlank(bufStr) && indexMap != null) {
            return indexMap.indexOf(bufStr);
        } else {
            return -1;
        }
    }

    protected AbstractExpander getItem(int index) {
        return (AbstractExpander) items.get(index);
    }

    protected int indexOfItem(AbstractExpander item) {
        return items.indexOf(item);
    }

    protected boolean isResolved(int index) {
        return states.get(index) == STATE_VISITING || states.get(index) == STATE_WAITING;
    }

    /**
     * Returns the simple dependency name with the specified index.
     *
     * @return the simple dependency name with the specified index
     */
    protected abstract String getDependencyName(List dependence, int dependenceIndex);

    /**
     * Mark element dependencies on-compute using the specified expression.
     *
     * @param dependence the specified expression to be calculate
     * @param current    the current element
     */
    protected void markDependencies(List dependence, AbstractExpander current) {
        // dependence must not be null. An empty list returns at once.
        if (dependence.size() <= 0 || indexMap == null)
            return;

        for (int idx = 0, size = dependence.size(); idx < size; idx++) {
            String denpenceStr = this.getDependencyName(dependence, idx);

            if (!StringUtils.isNotBlank(denpenceStr))
                continue;

            int dependenceIndex = indexMap.indexOf(denpenceStr);
            // Unknown names and references to the current item itself are ignored.
            if (dependenceIndex < 0 || dependenceIndex == currentIndex) {
                continue;
            }
            int denpenceState = states.get(dependenceIndex);
            if (denpenceState == STATE_UNVISITED) {
                // currentIndex is swapped for the nested visit so it records into the dependency's
                // own row, then restored for the rest of this list.
                int origIndex = currentIndex;
                currentIndex = dependenceIndex;
                this.visit((AbstractExpander) items.get(dependenceIndex));
                currentIndex = origIndex;
            } else if (denpenceState == STATE_VISITING) {
                int[] dependencies = (int[]) dependencyMatrix.get(currentIndex);
                dependencies[dependenceIndex] = 1;
            }
        }
    }

}
