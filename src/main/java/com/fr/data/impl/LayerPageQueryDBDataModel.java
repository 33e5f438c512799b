/*
 * Fetches a database result one page at a time, re-running a paged query whenever a requested row
 * falls outside the loaded page. startRow records where the current page begins, and
 * hasRow_rowIndex2Get turns an absolute row into an offset within the page. The paged SQL comes
 * either from the pageQuery template, filled with the caller's parameters plus four built-in ones,
 * or from the dialect's limit/offset form of the original query. Each hasRow_ hook overrides a
 * step of the superclass row-advance logic.
 */
package com.fr.data.impl;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.data.TableDataException;
import com.fr.util.ParameterHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分页查询的DataModel
 * <p/>
 * 在high data和auto row模式下，以分页查询作用在低内存模式下的分页效率比基于结果集底层的分页快
 */
public final class LayerPageQueryDBDataModel extends AbstractLayerDBDataModel {
	// 查询语句中的标识对应的名字
	private static final long serialVersionUID = 1L;
	public static final String STARTROW_IDENTIFIER = "fr_startrow";
	public static final String PAGESIZE_IDENTIFIER = "fr_pagesize";
	public static final String PAGE_NUMBER_IDENTIFIER = "fr_pagenumber";
	public static final String ROW_COUNT_IDENTIFIER = "fr_rowcount";

	// 记录起始行号，startRow 0 base
	private transient int startRow;
	// 本次查询记录多少行
	private int pageSize;
	// 指定的query
	protected String pageQuery;
	// 是否已经分页
	private boolean bePaged = false;

	/**
	 * 未分页的原始sql语句
	 */
	private String originalQuery;

	private Parameter[] parameters;
	
	public LayerPageQueryDBDataModel(DatabaseConnection connection, String query, String pageQuery, Parameter[] parameters, int pageSize) {
		super(connection, query);
		this.originalQuery = query;
		this.pageSize = pageSize;
		this.pageQuery = pageQuery;
		this.parameters = parameters;
	}


	/**
	 *如果已经分页查询，则取得当前行在本次query中的行index
	 * @param current 要获取的行的索引
	 * @return current真实的行号
	 */
	protected int hasRow_rowIndex2Get(int current) {
		// Example: with startRow 100, absolute row 105 is row 5 of the current page.
		return current - startRow;
	}

	/**
	 * 尚未分页，或当前行超出本页行数，则重新分页
	 * @param row 当前行
	 * @return 需要重新分页查询时返回true
	 */
	protected boolean hasRow_3rd_condition(int row) {
		// bePaged is false until the first page query runs, so the first request always triggers a
		// page load.
		return super.hasRow_3rd_condition(row) || !bePaged || row >= pageSize;
	}

	protected void hasRow_3rd_condition_action(int row) throws TableDataException {
		try {
			// If closing the old page fails, the JDBC fields are dropped and the error is logged
			// so a new page can still be opened.
			releaseConnection();
		} catch (SQLException e) {
			connection = null;
			statement = null;
			resultSet = null;
			FRContext.getLogger().error(e.getMessage(), e);
		}
		// reopen executing the query to retrieve a new result set.
		createPageQuery(row);
		// 重新查询后，需要重新检查是否已到最后一行
		isCheckRowOver = false;
		bePaged = true;
	}

	/**
	 * 是否到本次分页查询的最后一行，或整个结果的最后一行
	 * @return current 判断当前的的索引是否到了本次分页查询的最后一行
	 */
	protected boolean hasRow_isLastRow(int current) {
		// current is page-relative here. With pageSize 50 and startRow 100, current 49 ends the
		// page. If shortcutRowCount is 120, current 19 (absolute row 119) ends the whole result
		// first.
		return current == pageSize - 1 ||
				current + startRow == shortcutRowCount - 1;
	}

	protected void hasRow_after_iterate_resultset(int current) {
	}

	/**
	 * 创建分页的Sql语句
	 * @param startRow  开始的行号
	 * @return  分页Sql创建成功返回true.
	 */
	protected boolean createPageQuery(int startRow){
		// Without a page query, the dialect's limit form is used. If the dialect lacks
		// limit/offset, sql falls back to the unpaged original, an error is logged, startRow is
		// left unchanged and false is returned.
		if(StringUtils.isBlank(pageQuery)){
			//如果指定的分页query语句为空，则取默认的
			if(!dialect.supportsLimitOffset()){
				sql = originalQuery;
				FRContext.getLogger().error(
							Inter.getLocText("LayerPageReport_PageQuery_Unsupport_Msg1") 
								+ "!");
				return false;
			}else{
				sql = dialect.getLimitString(originalQuery, startRow, pageSize);
				this.startRow = startRow;
			}
		}else{
			this.startRow = startRow;
			List list = new ArrayList();
			if(!ArrayUtils.isEmpty(parameters)){
				list.addAll(Arrays.asList(parameters));
			}
			
			// Example: startRow 100 with pageSize 50 gives fr_pagenumber 100/50 + 1 = 3.
			list.add(new Parameter(STARTROW_IDENTIFIER, new Integer(this.startRow)));
			list.add(new Parameter(PAGESIZE_IDENTIFIER, new Integer(pageSize)));
			list.add(new Parameter(PAGE_NUMBER_IDENTIFIER, new Integer(this.startRow/pageSize + 1)));
			list.add(new Parameter(ROW_COUNT_IDENTIFIER, new Integer(shortcutRowCount)));
			
			Parameter[] allParameters = (Parameter[])list.toArray(new Parameter[0]);
			// The template is filled with the caller's parameters followed by the four built-in
			// ones.
			sql = ParameterHelper.analyze4Templatee(pageQuery,allParameters);
		}
		return true;
	}

}
