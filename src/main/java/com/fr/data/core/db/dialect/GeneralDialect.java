package com.fr.data.core.db.dialect;

/**
 * 认不出数据库时所用的标准SQL方言.
 */
public class GeneralDialect extends AbstractDialect {
}
