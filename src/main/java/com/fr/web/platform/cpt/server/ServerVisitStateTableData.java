/*
 * Exposes visit records from the session layer as a four-column table. The record list is fetched
 * once in the constructor, and createDataModel hands back this same object as the model. Each row
 * is a JSON object whose fields are read per column, under keys that differ from the column names
 * reported to callers.
 */
package com.fr.web.platform.cpt.server;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.DataModel;
import com.fr.data.TableDataException;
import com.fr.report.script.Calculator;
import com.fr.web.core.service.SessionDealWith;

import java.util.List;

/**
 * This class represents the table data of the server's visit records.
 *
 */
public class ServerVisitStateTableData extends AbstractParameterTableData implements DataModel {
	
	/**
	 * Column order must match the index branches in getValueAt: reportName reads name, userIP
	 * reads ip, userName reads user, and visitStartTime reads startTime.
	 */
	private String[] names = {"reportName", "userIP", "userName", "visitStartTime"} ;
    private List visitRecordList;
	/**
	 * store and manage the visiting data like the visited Report, user, startTime
	 */
	public ServerVisitStateTableData() {
		try {
			// This is a snapshot taken at construction, so this instance does not see later
			// visits; a JSONException is logged and leaves the list unset.
			visitRecordList = SessionDealWith.getVisitInforFromSession();
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/* (non-Javadoc)
	 * @see com.fr.data.AbstractParameterTableData#createDataModel(com.fr.report.script.Calculator)
	 */
	@Override
    public DataModel createDataModel(Calculator cal) {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.fr.data.DataModel#getColumnCount()
	 */
	public int getColumnCount() throws TableDataException {
		return names.length;
	}

	/* (non-Javadoc)
	 * @see com.fr.data.DataModel#getColumnName(int)
	 */
	public String getColumnName(int i) throws TableDataException {
		return names[i];
	}

	/* (non-Javadoc)
	 * @see com.fr.data.DataModel#hasRow(int)
	 */
	public boolean hasRow(int i) throws TableDataException {
		// True only when 0 <= i < the row count.
		return visitRecordList.size() > i && i >= 0;
	}

	/* (non-Javadoc)
	 * @see com.fr.data.DataModel#getRowCount()
	 */
	public int getRowCount() throws TableDataException {
		return visitRecordList.size();
	}

	/* (non-Javadoc)
	 * @see com.fr.data.DataModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
			throws TableDataException {
		try {
			JSONObject VRData = (JSONObject)visitRecordList.get(rowIndex);
			if (columnIndex == 0) {
				return VRData.getString("name");
			} else if (columnIndex == 1) {
				return VRData.getString("ip");
			} else if (columnIndex == 2) {
				return VRData.getString("user");
			} else {
				// Every column index other than 0, 1 and 2 reads startTime.
				return VRData.getString("startTime");
			}
		} catch (JSONException e) {
			// A JSON read error is logged, and the cell reads as null.
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return null;
	}

	public void release() throws Exception {
	}

}
