/*
 * Holds one favorite row for a user: the user id, a type code and an entry id, stored through
 * EntityDAOConstants.FAVORITENODE.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

public class FavoriteNode extends DAOBean {

	private long userId;
	private int type;
	private long entryid;

	public FavoriteNode() {
	}


	/**
	 * Sets only the id inherited from DAOBean and leaves the other fields at zero.
	 */
	public FavoriteNode(long id){
		this.id = id;
	}


	public FavoriteNode(long userId, int type, long entryid) {
		this.userId = userId;
		this.type = type;
		this.entryid = entryid;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getEntryid() {
		return entryid;
	}

	public void setEntryid(long entryid) {
		this.entryid = entryid;
	}

	/**
	 * Starts from super.hashCode(), then folds each long's high half into its low half before
	 * mixing in the value with 31.
	 */
	protected int hashCode4Properties() {
		int result = super.hashCode();
		result = 31 * result + (int) (entryid ^ (entryid >>> 32));
		result = 31 * result + (int) (id ^ (id >>> 32));
		result = 31 * result + (int) (userId ^ (userId >>> 32));
		result = 31 * result + type;
		return result;
	}

	/**
	 * Two nodes are equal when id, type, entryid and userId all match.
	 */
	public boolean equals4Properties(Object obj) {
		if (obj == this) {
			return true;
		}

		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		FavoriteNode other = (FavoriteNode) obj;
		return
		 this.id == other.id
		 && this.type == other.type
		 && this.entryid == other.entryid
		 && (this.userId == other.userId);


	}
}
