package com.fr.data.dao;

/**
 * 直接关联: 相关类的表中有一列存放本对象的主键.
 */
public abstract class DirectRelationFCMapper extends RelationFCMapper {
    private Class relatedClass;
    // o 相关类的表中指向本对象的列
    private String relatedColumnName;

    /**
     * 构造函数
     *
     * @param fieldName 属性名
     * @param relatedClass 相关的类
     * @param relatedColumnName 相关类的表中存放本对象主键的列
     */
    protected DirectRelationFCMapper(String fieldName, Class relatedClass, String relatedColumnName) {
        // The owner's table has no column for this relation. The link lives only in
        // relatedColumnName of the related class's table.
        super(fieldName);
        this.relatedClass = relatedClass;
        this.relatedColumnName = relatedColumnName;
    }

    public Class getRelatedClass() {
        return relatedClass;
    }

    public String getRelatedColumnName() {
        return relatedColumnName;
    }
}
