/*
 * Keeps an optional, lazily created list of Authority entries and reports them as needed
 * authorities, but only while a class-wide flag set at load time allows it. A null list and a
 * cleared list both count as zero entries, and clone gives the copy its own list of cloned
 * entries.
 */
package com.fr.privilege;

import com.fr.base.core.A;
import com.fr.privilege.authority.Authority;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限校验的一些策略.
 */
public abstract class AbstractPrivilege implements Privilege {
	private static final long serialVersionUID = -4406366638087696364L;

	/* ===================== 基于授权 ========================= */
	private List authorityList = null;

	/* ============= 静态变量, 不参与序列化 ================= */
	private static boolean authorityAvailable = true;

	static {
		// Runs once when the class loads; if either check is false, neededAuthority returns an
		// empty array whatever has been added.
		authorityAvailable = com.fr.base.core.util.A.A.A(A.B())
				&& com.fr.base.core.util.A.A.d.E();
	}

	/**
	 * 需要的权限
	 * 
	 * @return 返回需要的权限
	 * */
	public Authority[] neededAuthority() {
		if (authorityAvailable && authorityList != null) {
			return (Authority[]) authorityList.toArray(new Authority[authorityList
					.size()]);
		} else {
			return new Authority[0];
		}
	}

	/**
	 * 添加权限
	 */
	public void addAuthority(Authority authority) {
		if (authorityList == null) {
			authorityList = new ArrayList(3);
		}
		authorityList.add(authority);
	}

	/**
	 * 返回权限数量
	 * 
	 * @return 权限数量
	 */
	public int getAuthorityCount() {
		return authorityList == null ? 0 : authorityList.size();
	}

	/**
	 * 返回权限
	 * 
	 * @param i
	 *            权限索引
	 * @return 指定索引的权限
	 */
	public Authority getAuthority(int i) {
		// An out-of-range index returns null instead of throwing; with two entries, both i = 2 and
		// i = -1 give null.
		if (i < 0 || i >= getAuthorityCount()) {
			return null;
		}
		return (Authority) authorityList.get(i);
	}

	/**
	 * 清空权限列表.
	 */
	public void clearAuthority() {
		if (authorityList != null) {
			authorityList.clear();
		}
		authorityList = null;
	}

	public Object clone() throws CloneNotSupportedException {
		AbstractPrivilege ap = (AbstractPrivilege) super.clone();
		// super.clone copies the field reference, so it is reset and refilled with cloned entries;
		// otherwise the copy and the original would share one list.
		ap.authorityList = null;
		int authorCount = getAuthorityCount();
		for (int i = 0; i < authorCount; i++) {
			ap.addAuthority((Authority) getAuthority(i).clone());
		}
		return ap;
	}
}
