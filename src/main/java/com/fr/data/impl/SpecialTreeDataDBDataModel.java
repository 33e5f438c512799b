/*
 * Loads every row of a SQL query into memory and links the rows into a parent-child tree, then
 * exposes the query's own columns followed by generated columns. Column metadata is built lazily:
 * checkRealColumn reads the query's columns over a separate connection, and checkInColumn appends
 * generated columns named defaultFieldName plus a position. initData, reached through hasRow,
 * reads the result set once and builds one TreeAccessData per row from the mark fields, the
 * parent-mark fields and the first tree field. executeRelation then links each row to a parent row
 * and records the widest extension in addedFieldLength. getValueAt serves real columns from
 * databaseList and higher indices from the TreeAccessData at the same position, so both lists are
 * always filled in the same row order.
 */
package com.fr.data.impl;

import com.fr.base.ArrayUtils;
import com.fr.base.FRContext;
import com.fr.data.TableDataException;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.ColumnInformation;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.report.script.Primitive;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 树表
 * 注：需要参数比较多，所以稍显瑟。
 *
 */
public class SpecialTreeDataDBDataModel extends AbstractDBDataModel {
	private static final long serialVersionUID = -1391294406394533677L;
	
	/**
	 * 标识的字段列表
	 * 可以由多个字段组成 
	 */
	private String[] markFields;
	/**
	 * 父标识的字段列表
	 * 可以由多个字段组成 
	 */
	private String[] parentmarkFields;
	/**
	 * 树值
	 * 相当于文本显示值
	 */
	private String[] treeField;
	
	
	/**
	 * Real columns followed by the generated ones; null until checkInColumn builds it, and
	 * transient, so it is rebuilt after deserialization.
	 */
	private transient ColumnInformation[] columnInformations = null;
	/**
	 * Columns the query reports. It is set to an empty array when reading them fails, so later
	 * calls see zero columns and do not query again.
	 */
	private transient ColumnInformation[] realColumnInformations = null;

	/**
	 * One Object[] of real column values per row; entry i always belongs to entry i of
	 * treedataList.
	 */
	private List databaseList;
	private List treedataList;
	
	/**
	 * 添加的字段数
	 */
	private int addedFieldLength;
	
	/**
	 * 默认字段名
	 */
	private String defaultFieldName = "FR_GEN_";
	
	/**
	 * 限定层数. -1:无限制
	 */
	private int limitGeneration = -1;
	
	/**
	 * Alternate row reader that fills the same two lists through per-row callbacks instead of the
	 * loop in initData.
	 */
	private TreeIterateResultSetListener iListener = new TreeIterateResultSetListener();

	/**
	 * 构造函数
	 * @param connection		连接
	 * @param query			查询
	 * @param markFields 	标识的字段列表
	 * @param parentmarkFields 父标识的字段列表
	 * @param treeField 		树值
	 * @param limitGeneration 限定层数. -1:无限制
	 */
	public SpecialTreeDataDBDataModel(DatabaseConnection connection, String query, String[] markFields, String[] parentmarkFields, String[] treeField, int limitGeneration) {
		super(connection, query);
		
		this.setMarkFields(markFields);
		this.setParentmarkFields(parentmarkFields);
		this.setTreeField(treeField);
		
		// A positive value fixes the number of generated columns; zero or less lets the loaded
		// data decide it.
		this.limitGeneration = limitGeneration;
	}

	public String[] getMarkFields() {
		return markFields;
	}

	public void setMarkFields(String[] markFields) {
		this.markFields = markFields;
	}

	public String[] getParentmarkFields() {
		return parentmarkFields;
	}

	public void setParentmarkFields(String[] parentmarkFields) {
		this.parentmarkFields = parentmarkFields;
	}

	public String[] getTreeField() {
		return treeField;
	}

	public void setTreeField(String[] treeField) {
		this.treeField = treeField;
	}

	
	public String getDefaultFieldName() {
		return defaultFieldName;
	}

	public void setDefaultFieldName(String defaultFieldName) {
		this.defaultFieldName = defaultFieldName;
	}

	/**
	 * 获得实际的字段数
	 */
	public int getRealColumnCount() throws TableDataException {
		// The first call opens a connection to read column metadata; later calls reuse the cached
		// array.
		checkRealColumn();
		return realColumnInformations.length;
	}
	
	/**
	 * 获得实际字段名
	 */
	public String getRealColumnName(int i) throws TableDataException {
		checkRealColumn();
		return realColumnInformations[i].getColumnName();
	}
	
	/**
	 * 获得用来添加的字段数.
	 */
	public int getAddedFieldLength() {
		return addedFieldLength;
	}

	/**
	 * 获得字段数
	 */
	public int getColumnCount() throws TableDataException {
		// Building the full column list may force all rows to load when the generated column count
		// depends on the data.
		checkInColumn();
		return columnInformations.length;
	}

	/**
	 * 获得字段名
	 */
	public String getColumnName(int i) throws TableDataException {
		checkInColumn();
		return columnInformations[i].getColumnName();
	}

	/**
	 * 初始数据
	 */
	private synchronized void initData() throws TableDataException {
		// This flag is set after both success and failure, so the query is read at most once.
		if (isCheckRowOver) {
			return;
		}
					
		// This must precede the read loop, which uses the inherited resultSet.
		this.initConnectionAndResultAndCheckInColumns();
		
		if(databaseList.size() > 0 && treedataList.size() > 0){
			return ;//已经执行过了
		}
		
		if(this.connection == null){
			return ;//这个连接无效不好处理
		}
		
		Dialect dialect = DialectFactory.generateDialect(connection);
		
		// Names become positions in realColumnInformations; see fields2Index for names that match
		// no column.
		int[] mark = this.fields2Index(markFields);
		int[] parentmark = this.fields2Index(parentmarkFields);
		int[] treedata = this.fields2Index(treeField);
		
		// Row arrays hold only the real columns; generated values live in the TreeAccessData
		// objects.
		int k = this.getRealColumnCount();
		
		String originalEncoding = this.database.getOriginalCharsetName();
		String newEncoding = this.database.getNewCharsetName();
		
		try{
			while (resultSet.next()) {
				
				Object[] rowObjList = new Object[k];
				for (int i = 0; i < k; i++) {
					try{
						// JDBC columns are 1-based, hence i + 1; values are converted between the
						// database's original and new charset names.
						rowObjList[i] = DataUtils.getResultSetObject(resultSet, realColumnInformations[i].getColumnType(), i + 1, originalEncoding, newEncoding, dialect);
					} catch(SQLException ex){
						//如果给出了数据库表中不存在的列名称.
						rowObjList[i] = null;
					}
				}
				
				// Only the first tree field supplies the node's display value, even if several are
				// given.
				TreeAccessData treeAccdata = new TreeAccessData(this.getSelectedFields(rowObjList, mark), this.getSelectedFields(rowObjList, parentmark), rowObjList[treedata[0]]);
				this.databaseList.add(rowObjList);
				this.treedataList.add(treeAccdata);
			}

			// Linking waits until every row is read, because a parent row may come after its child
			// in the result set.
			executeRelation(this.treedataList);
			
			isCheckRowOver = true;
			this.releaseConnection();
		} catch(Exception ex){
			// On any failure the connection is still released and the flag set, so callers get the
			// wrapped error once and no retry happens.
			try{
				this.releaseConnection();
			} catch(Exception e){
				FRContext.getLogger().error("Error happens while releaseConnection");
			}
			isCheckRowOver = true;
			throw new TableDataException(ex.getMessage() + "initial treeTable Error!");
		}
	}
	
	/**
	 * 使数据产生父子关系
	 */
	private void executeRelation(List treeDataList){
		// Each row is compared with every other row, so the cost grows with the square of the row
		// count. Example: A has mark [1] and no parent; B has parent mark [1]. A is skipped as a
		// root, and B gets A as its parent. The first matching row wins, and the identity check
		// stops a row from becoming its own parent.
		int treeLength = treeDataList.size();
		for(int i=0; i< treeLength; i++){
			TreeAccessData tparent = (TreeAccessData)treeDataList.get(i);
			if(checkNullArray(tparent.getParentmark()))//检验有无父级标识
				continue;
			
			for(Iterator tchild = treeDataList.iterator(); tchild.hasNext();){
				TreeAccessData tChildData = (TreeAccessData)tchild.next();
				if(tparent != tChildData && checkMark(tChildData.getMark(), tparent.getParentmark())){
					tparent.setParentData(tChildData);
					break;
				}
			}
		}
		
		this.fireAddedFieldLength(treeDataList);		
	}
	
	/**
	 * 检验数组空值
	 * @param parentMarkStr 检验的数组
	 */
	public boolean checkNullArray(String[] parentMarkStr){
		// Returns true for a null or empty array and for any array holding a null. For example,
		// ["a", null] gives true and ["a", "b"] gives false.
		if(ArrayUtils.isEmpty(parentMarkStr))
			return true;
			
		for(int i = 0,l = parentMarkStr.length; i < l; i++){
			if(parentMarkStr[i]==null)//一个为空则停止 
				return true;
		}
		
		return false;
	}

	/**
	 * 得到最大的扩展列数
	 * 
	 * @param treeDataList 要进行处理的队列
	 */
	public void fireAddedFieldLength(List treeDataList){
		// An empty list leaves the result at 0. Otherwise it is the largest extendLength of any
		// row, and that many generated columns are offered when no positive limit is set.
		int max = 0;
		for(Iterator titor = treeDataList.iterator(); titor.hasNext();){
			TreeAccessData tavd = (TreeAccessData)titor.next();
			
			if(max < tavd.extendLength())
				max = tavd.extendLength();
		}
		
		this.addedFieldLength = max;
	}
	
	/**
	 * Arrays of equal length are compared element by element, with null matching only null. Arrays
	 * of different lengths are concatenated and the strings compared. For example, ["1","2"]
	 * matches ["12"]. StringBuffer appends a null element as "null", so ["a", null] matches
	 * ["anull"].
	 */
	public boolean checkMark(String[] mark, String[] parentMark){
		
		if(mark.length == parentMark.length){
			boolean bool = true;
			for(int i = 0,l = mark.length; i < l; i++){
				if(((mark[i] == null ? parentMark[i] == null : mark[i].equals(parentMark[i])) == false)){
					bool = false;
					break;
				}
			}
			
			return bool?bool:false;
		} else{
			//不等长
			//标识的字串最大依据
			StringBuffer tmSB = new StringBuffer();
			StringBuffer pmSB = new StringBuffer();
			for(String str:mark){
				tmSB = tmSB.append(str);
			}
			
			for(String str:parentMark){
				pmSB = pmSB.append(str);
			}
			
			String tmStr = tmSB.toString();
			String pmStr = pmSB.toString();
			if(tmStr.equals(pmStr)){
				return true;
			}
			
			return false;
		}
	}
	
	/**
	 * 从当前行中获得注定列
	 */
	//XXX:可以合并到DBUtils类里面去
	public String[] getSelectedFields(Object[] currentRow, int[] ix){
		// Both Java null and the script NULL value become null, which checkNullArray then treats
		// as a missing parent. Any other value becomes its toString text. Example: row [5, "x",
		// null] with ix [0, 2] gives ["5", null].
		String[] cols = new String[ix.length];
		int k = ix.length;
		
		for(int i = 0; i < k; i++){
			if(currentRow[ix[i]] == null || currentRow[ix[i]].equals(Primitive.NULL) ){
				cols[i] = null;
			} else{
				cols[i] = currentRow[ix[i]].toString();
			}
		}
		
		return cols;
	}
	
	/**
	 * 获得列位置
	 */
	//XXX:可以合并到DBUtils类里面去
	public int[] fields2Index(String[] fields) throws TableDataException{
		// Column metadata is loaded here too, so callers may resolve names before any other column
		// access.
		if(realColumnInformations==null){//顺便检验非扩展列
			checkRealColumn(); 
		}
		
		int[] index = new int[fields.length];
		int l = fields.length;
		
		// A name that matches no column leaves its slot at 0, the default of a new int array, so
		// it reads the first column.
		for(int i = 0; i < l; i++){
			String fieldName = fields[i];
			
			int k = realColumnInformations.length;
			for(int j = 0; j < k; j++){
				if(fieldName.equals(realColumnInformations[j].getColumnName())){
					index[i] = j;
					break;
				}
			}
		}
		
		return index;
	}

	/**
	 * 获得行数
	 */
	public int getRowCount() throws TableDataException {
		//循环完以后
		this.hasRow(Integer.MAX_VALUE);
		// Asking for the largest possible row makes initData read the whole result set before
		// counting.
		return databaseList.size();
	}

	/**
	 * 获得一行一列的值
	 */
	public synchronized Object getValueAt(int row, int column) throws TableDataException {
		if (hasRow(row)) {
			// Example: with 4 real columns, column 6 returns getData(2) from that row's tree
			// entry.
			if(column<this.getRealColumnCount())
				return ((Object[])databaseList.get(row))[column];
			else
				return ((TreeAccessData)treedataList.get(row)).getData(column - this.getRealColumnCount());
		}
		
		// A row past the end of the loaded rows yields null rather than an exception.
		return null;
	}

	/**
	 * 是否存在row行
	 */
	public synchronized boolean hasRow(int row) throws TableDataException {
		// After the first full load, initData returns at once through its flag.
		initData();
		
		return row < databaseList.size();
	}

	/**
	 * 初始化行的值
	 */
	protected void initRowValueStatus() {
		// Fresh empty lists; initData treats lists that are both non-empty as already loaded.
		databaseList = new ArrayList();
		treedataList = new ArrayList();
	}

	/**
	 * 检验数据真实列
	 */
	private synchronized void checkRealColumn() throws TableDataException {
		if (realColumnInformations != null) {
			return;
		}
		
		java.sql.Connection connection = null;
		try {			
			// This is a short-lived connection, separate from the one rows are read through, and
			// it is closed in finally even on failure.
			connection = this.database.createConnection();
			
			realColumnInformations = DBUtils.checkInColumnInformation(connection, sql);
		}  catch (Exception e) {
			realColumnInformations =  new ColumnInformation[0];

			throw new TableDataException("Query: \"" + sql + "\"\n" + e.getMessage(), e);
		} finally {
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 检验数据行
	 */
	protected synchronized void checkInColumn() throws TableDataException {
		if (columnInformations != null) {
			return;
		}
		
		if(realColumnInformations == null){
			checkRealColumn();
		}
		
		//追加内容
		int[] treeData = this.fields2Index(treeField);
		
		// Each generated column carries the position of the first tree field and is placed after
		// all real columns.
		columnInformations = (ColumnInformation[]) ArrayUtils.addAll(realColumnInformations, createAddedField(treeData[0]));
	}

	/**
	 * 生成追加列
	 */
	private ColumnInformation[] createAddedField(int index) throws TableDataException{
		// With no positive limit and no extension known yet, the generated count can only come
		// from the data, so all rows are read first.
		if(this.limitGeneration <= 0 && this.addedFieldLength == 0){
			//强制读取一遍数据
			this.initData();
		}
		
		// Example: a limit of 3 gives FR_GEN_0 to FR_GEN_2 whatever the tree depth; a limit of -1
		// with a largest extension of 2 gives FR_GEN_0 and FR_GEN_1.
		int k = (this.limitGeneration >0)?this.limitGeneration:this.getAddedFieldLength();
		ColumnInformation[] col = new ColumnInformation[k];
		
		for(int i = 0; i < k ; i++){
			col[i] = new ColumnInformation(defaultFieldName + i, index, (defaultFieldName + i));
		}
		
		return col;
	}

	/**
	 * Cached rows are dropped before the inherited release runs.
	 */
	public synchronized void release() throws SQLException {
		//先清空
		if(databaseList != null)
			databaseList.clear();
		if(treedataList != null)
			treedataList.clear();
		//再释放
		super.release();
	}

	/**
	 * Callbacks run per row: a fresh array is allocated, each cell is filled, or set to null when
	 * reading it fails, and the finished row is stored with its tree entry. Rows are linked once
	 * iteration ends. init must run first so the column positions exist.
	 */
	private class TreeIterateResultSetListener extends IterateResultSetListener{
		//真实index位置所相对应的标识
		private int[] mark;		//标识的字段列表(树节点标识)
		private int[] parentmark;	//父标识的字段列表(父节点标识)
		private int[] treedata;	//树值
		
		//一行的值列表
		//这样做便于缓存
		private Object[] tmpObjectArray;
		
		protected void init() throws TableDataException{
			mark = fields2Index(markFields);
			parentmark = fields2Index(parentmarkFields);
			treedata = fields2Index(treeField);
		}

		/**
		 * 初始化一些东西
		 */
		protected boolean beforeGetValuesbyRowIndex(int columnCount) {
			// A new array per row is needed because the array itself is stored in databaseList;
			// reusing one would overwrite earlier rows.
			tmpObjectArray = new Object[columnCount];
			
			return true;
		}

		protected void afterGetValueByColumnRowIndex(Object value, int index) throws TableDataException {
			tmpObjectArray[index] = value;
		}

		/**
		 * 发生异常的操作
		 */
		protected void exceptionOnGetValueByColumnRowIndex(int index) {
			tmpObjectArray[index] = null;
		}

		/**
		 * 获得一行的值
		 */
		protected boolean afterGetValuesByRowIndex() throws TableDataException {
			//自己的处理步骤
			TreeAccessData treeAccdata = new TreeAccessData(getSelectedFields(tmpObjectArray, mark), getSelectedFields(tmpObjectArray, parentmark), tmpObjectArray[treedata[0]]);
			
			databaseList.add(tmpObjectArray);
			treedataList.add(treeAccdata);
			
			return false;
		}

		protected boolean checkLastAndBreak() {
			return false;
		}

		protected void afterIterator() {
			// As in initData, rows are linked only after all of them are stored.
			executeRelation(treedataList);
		}
	}
}
