package com.fr.base;

import com.fr.data.condition.AbstractCondition;
import com.fr.data.condition.Condition;

/**
 * 删除或者增加行或者列
 * 拦截模板删除行或者列公式的更改
 *
 * 重载intercept方法和mod方法
 */
public abstract class MOD_COLUMN_ROW {

    protected int index; //哪一行 哪一列被删除
    public MOD_COLUMN_ROW(int index){
        this.index = index;
    }

    /**
     * 是否拦截
     *
     * @return  index小于0时拦截
     */
    public boolean intercept() {
        // A negative index means this change is intercepted.
        return index < 0;
    }

    /**
     * 更改ColumnWidth, RowHeight
     */
    public abstract void mod_cwidth_rheight();

    /**
     * 更改Formula函数内容
     *
     * @param statement 具体的函数语句
     *
     * @return 若statement不涉及本行(列), 则statement不变
     *          否则根据拦截的Insert Or Delete来进行操作以后返回
     *          此方法要由子类进行实现以达到把逻辑完整地封装起来的目的
     */
    public abstract String mod_fm_statement(String statement);

    /**
     * 判断ColumnRow是否正确引用，不是则修正引用
     *
     * @param cr 引用
     * @return 修正引用
     */
    public abstract ColumnRow mod_columnrow(ColumnRow cr);

    /**
     * 对特定的更改，这个对象可能会受到影响， 调用这个方法。
     *
     * @param o 对象
     */
    public Object mod_object(Object o){
        //需要修正的在这里添加
        if(o instanceof Formula){
            ((Formula) o).modColumnRow(this);
        }else if (o instanceof Condition){
            ((AbstractCondition) o).modColumnRow(this);
        }
        // Formula and Condition objects are changed in place, and the same object is returned. Any
        // Condition passed here must be an AbstractCondition, or the cast throws. Other types come
        // back unchanged.
        return o;
    }

}
