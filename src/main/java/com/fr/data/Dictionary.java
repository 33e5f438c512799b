/*
 * Maps actual values to display values, evaluated against a Calculator so that mappings can depend
 * on parameters. The entrys iterator yields MV pairs, and get looks up a single display value.
 * getCondition gives the filter that each pair's actual value must meet.
 */
package com.fr.data;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.condition.Condition;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.Iterator;

/**
 * 数据字典: 实际值(model)到显示值(view)的对应.
 */
public interface Dictionary extends XMLable, Serializable {

    /**
     * 字典依赖的参数名.
     */
    public String[] getDependence(Calculator calculator);

    /**
     * 所有的对应, 每一项是一个MV.
     */
    public Iterator entrys(Calculator calculator);

    /**
     * 实际值key对应的显示值, 没有时为null.
     */
    public Object get(Object key, Calculator calculator);

    /**
     * 清掉缓存的对应, 下次重新计算.
     */
    public void reset();

    /**
     * 每一项对应须满足的条件(以实际值判断), 没有时为null.
     */
    public Condition getCondition();

    /**
     * 一项对应: 实际值与显示值.
     */
    public static class MV implements Serializable {
        private Object model;
        private Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }

        /**
         * Two pairs are equal when both model and view match, each side compared with
         * ComparatorUtils.equals.
         */
        public boolean equals(Object obj) {
            return obj instanceof MV && ComparatorUtils.equals(model, ((MV) obj).model)
                    && ComparatorUtils.equals(view, ((MV) obj).view);
        }

        public int hashCode() {
            // Combines the halves as model*31+view, with null counting as 0; a model hash of 1 and
            // a view hash of 2 give 33.
            return (model == null ? 0 : model.hashCode()) * 31 + (view == null ? 0 : view.hashCode());
        }

        public String toString() {
            // Prints as model=view, for example 1=Beijing; a null half prints as null.
            return model + "=" + view;
        }
    }
}
