package com.fr.data.dao;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体类与表的映射
 */
public class ObjectTableMapper implements Cloneable {

    /**
     * Prefix for default table names; link tables use it too, and default foreign key names remove
     * it.
     */
    public static final String PREFIX_NAME = "FR_T_";

    // o 对应的表
    private Table table;

    // o 字段对象的映射
    private FieldColumnMapper[] fieldMappers;

    // o obj成员对象
    private Class clazz;

    // o 唯一键
    private String[][] uniqueColumns;
    
    // o 初始化数据的Job
    private DataInitJob job = null;

    private boolean checkTable = true;
    
    /**
     * 构造函数
     *
     * @param table          映射的表
     * @param fieldMappers   字段映射
     * @param uniqueColumns  所有非主键的唯一主键的列名
     */
    public ObjectTableMapper(Table table, FieldColumnMapper[] fieldMappers, String[][] uniqueColumns) {
        this(null, table, fieldMappers, uniqueColumns, null);
    }

    /**
     * 映射的实体类和字段映射
     *
     * @param objectClass  实体类
     * @param fieldMappers 字段映射
     */
    public ObjectTableMapper(Class objectClass, FieldColumnMapper[] fieldMappers) {
        this(objectClass, fieldMappers, (String[][]) null);
    }

    /**
     * 构造函数
     *
     * @param objectClass  实体类
     * @param fieldMappers 字段映射
     * @param uniqueColumns 所有非主键的唯一主键的列名
     */
    public ObjectTableMapper(Class objectClass, FieldColumnMapper[] fieldMappers, String[][] uniqueColumns) {
        this(objectClass, fieldMappers, uniqueColumns, null);
    }

    /**
     * 构造函数
     *
     * @param objectClass 实体类
     * @param fieldMappers 字段映射
     * @param uniqueColumns 所有非主键的唯一主键的列名
     * @param job 初始化job
     */
    public ObjectTableMapper(Class objectClass, FieldColumnMapper[] fieldMappers, String[][] uniqueColumns, DataInitJob job) {
        // Example: class com.x.User maps to table "FR_T_User".
        this(objectClass, new Table(new StringBuffer().append(PREFIX_NAME).append(DAOUtils.getClassNameWithOutPath(objectClass)).toString()),
                fieldMappers, uniqueColumns, job);
    }

    /**
     * 映射的实体类和表
     *
     * @param objectClass 实体类
     * @param table       映射的表
     * @param fieldRMs    字段映射
     */
    public ObjectTableMapper(Class objectClass, Table table, FieldColumnMapper[] fieldRMs) {
        this(objectClass, table, fieldRMs, (String[][]) null, null);
    }

    /**
     * 构造函数
     *
     * @param objectClass  实体类
     * @param table        映射的表
     * @param fieldMappers 字段映射
     * @param uniqueColumns 所有非主键的唯一主键的列名
     * @param job 初始化job
     */
    public ObjectTableMapper(Class objectClass, Table table, FieldColumnMapper[] fieldMappers, String[][] uniqueColumns, DataInitJob job) {
        setObjectClass(objectClass);

        setTable(table);
        setFieldColumnMappers(fieldMappers);
        this.uniqueColumns = uniqueColumns;
        this.job = job;
    }

    /**
     * 设置映射的表
     *
     * @param table 映射的表
     */
    public void setTable(Table table) {
        this.table = table;
    }

    /**
     * 获得映射的表
     *
     * @return 映射的表
     */
    public Table getTable() {
        return this.table;
    }

    /**
     * 设置列属性映射数组
     *
     * @param fieldMappers 列属性映射数组
     */
    public void setFieldColumnMappers(FieldColumnMapper[] fieldMappers) {
        this.fieldMappers = fieldMappers;
    }

    /**
     * 返回列属性映射数组
     *
     * @return 列属性映射数组
     */
    public FieldColumnMapper[] getFieldColumnMappers() {
        return this.fieldMappers;
    }

    /**
     * 设置映射的实体类
     *
     * @param clazz 映射的实体类
     */
    public void setObjectClass(Class clazz) {
        this.clazz = clazz;
    }

    /**
     * 获得实体类
     *
     * @return 实体类
     */
    public Class getObjectClass() {
        return this.clazz;
    }

    /**
     * 返回FieldColumnMapper的数量
     *
     * @return FieldColumnMapper数量
     */
    public int getFieldColumnMapperCount() {
        // Throws if fieldMappers is null.
        return fieldMappers.length;
    }
    
    /**
     * 返回初始化数据的Job
     * @return Job
     */
    public DataInitJob getDataInitJob() {
		return job;
	}

    /**
     * 返回主键FCM
     *
     * @return 主键FCM
     */
    public FieldColumnMapper getPrimaryKey() {
        // Returns the first primary-key mapper, so only single-column primary keys are found.
        // Throws if fieldMappers is null.
        for (int i = 0; i < fieldMappers.length; i++) {
            if (fieldMappers[i].isPrimaryKey()) {
                return fieldMappers[i];
            }
        }
        return null;
    }

    /**
     * 返回所有的uniqueKeys
     *
     * @return 所有唯一键
     */
    public UniqueKey[] getUniqueKeys() {
        if (uniqueColumns == null) {
            return null;
        }
        List list = new ArrayList();
        for (int i = 0; i < uniqueColumns.length; i++) {
            String[] uniq = uniqueColumns[i];
            // Null groups are skipped. Each column name must match a mapped column, or
            // findFCMapperByColumnName returns null and this throws.
            if (uniq != null) {
                UniqueKey uniqueKey = new UniqueKey();
                for (int j = 0; j < uniq.length; j++) {
                    uniqueKey.addColumn(findFCMapperByColumnName(uniq[j]).createTableColumn());
                }
                list.add(uniqueKey);
            }
        }
        return (UniqueKey[]) list.toArray(new UniqueKey[list.size()]);
    }

    /**
     * 根据列名查找对应的FCM
     *
     * @param columnName 列名
     * @return FCM
     */
    public FieldColumnMapper findFCMapperByColumnName(String columnName) {
        if (columnName == null) {
            return null;
        }
        for (int i = 0; i < fieldMappers.length; i++) {
            if (columnName.equals(fieldMappers[i].getColumnName())) {
                return fieldMappers[i];
            }
        }
        return null;
    }

    /**
     * 根据属性名查找对应的FCM
     *
     * @param fieldName 属性名
     * @return FCM
     */
    public FieldColumnMapper findFCMapperByFieldName(String fieldName) {
        if (fieldName == null) {
            return null;
        }
        for (int i = 0; i < fieldMappers.length; i++) {
            if (fieldName.equals(fieldMappers[i].getFieldName())) {
                return fieldMappers[i];
            }
        }
        return null;
    }

    /**
     * 根据属性名查找对应的列名
     *
     * @param fieldName 属性名
     * @return 列名
     */
    public String findColumnNameByFieldName(String fieldName) {
        FieldColumnMapper fieldColumnMapper = findFCMapperByFieldName(fieldName);
        return fieldColumnMapper == null ? null : fieldColumnMapper.getColumnName();
    }
    
    public boolean shouleCheckTable(){
    	return checkTable;
    }
    
    /**
     * Returns a shallow copy that shares table and field mappers but is skipped by table checks.
     * Returns null if cloning fails.
     */
    public ObjectTableMapper applyNoCheckTableObjectCase() {
    	try {
			ObjectTableMapper o = (ObjectTableMapper)clone();
			o.checkTable = false;
			
			return o;
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}
		return null;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
