package com.fr.report.core.expand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The executors of the blocks of one poly sheet run, by block name, so that a formula of one
 * block can refer to the cells of another. Each executor registers itself with the names of the
 * blocks it refers to.
 */
public class BlockRegistry {

    /**
     * names and executors are parallel lists: the name at an index names the executor at the same
     * index. An executor registered without being put has a null name there.
     */
    private List names = new ArrayList();
    private List executors = new ArrayList();
    private Map references = new HashMap();

    /**
     * Names the executor of a block before it runs.
     */
    public void putExecutor(String blockName, AbstractExpander executor) {
        // Putting a name again replaces its executor in place, so the index of the name stays the
        // same.
        int index = names.indexOf(blockName);
        if (index >= 0) {
            executors.set(index, executor);
        } else {
            names.add(blockName);
            executors.add(executor);
        }
    }

    /**
     * Registers an executor with the names of the blocks its formulas refer to.
     */
    public void register(List blockRefs, AbstractExpander executor) {
        if (executor == null) {
            return;
        }
        // An executor not yet put gets a null name, which keeps the two lists the same length so
        // their indexes still match.
        if (!executors.contains(executor)) {
            names.add(null);
            executors.add(executor);
        }
        // Registering again replaces the earlier references, and null is kept as the empty list.
        references.put(executor, blockRefs == null ? Collections.EMPTY_LIST : blockRefs);
    }

    public List getReferences(AbstractExpander executor) {
        List refs = (List) references.get(executor);
        return refs == null ? Collections.EMPTY_LIST : refs;
    }

    /**
     * The executor of the named block, null when there is none.
     */
    public AbstractExpander getExecutor(String blockName) {
        int index = names.indexOf(blockName);
        return index < 0 ? null : (AbstractExpander) executors.get(index);
    }

    public int indexOf(String blockName) {
        return names.indexOf(blockName);
    }

    public AbstractExpander getExecutor(int index) {
        return index >= 0 && index < executors.size() ? (AbstractExpander) executors.get(index) : null;
    }
}
