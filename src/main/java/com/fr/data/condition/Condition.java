package com.fr.data.condition;

import com.fr.base.MOD_COLUMN_ROW;
import com.fr.base.XMLable;
import com.fr.base.core.json.JSONObject;
import com.fr.data.DataModel;
import com.fr.report.script.Calculator;

import java.io.Serializable;

/**
 * 条件: 判断一个值是否满足, 或从数据模型的若干行中选出满足的行.
 */
public interface Condition extends XMLable, Serializable {

    /**
     * 值是否满足条件.
     */
    public boolean eval(Object o, Calculator calculator);

    /**
     * 在给出的行(为空表示全部行)中选出满足条件的行.
     *
     * @param model 数据模型
     * @param rowIndexArray 待选的行
     * @param columnIndex 当前列
     * @param calculator 计算环境
     * @return 满足条件的行
     */
    public int[] evalTableData(DataModel model, int[] rowIndexArray, int columnIndex, Calculator calculator);

    /**
     * 条件所依赖的变量名.
     */
    public String[] getDependence();

    /**
     * 插入或删除行列后修正条件中的引用.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod4CR);

    /**
     * 把条件中的公式算成值.
     */
    public void fm2Value(Calculator calculator);

    /**
     * ObjectCondition builds on its superclass's object and adds its Compare under "compare". Its
     * parseJSON reads that same key back.
     */
    public JSONObject createJSON() throws Exception;

    public void parseJSON(JSONObject jo) throws Exception;
}
