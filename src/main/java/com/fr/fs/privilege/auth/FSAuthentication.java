package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.UserInfo;

/**
 * 用户身份的抽象,包含用户属性信息
 */
public interface FSAuthentication {
	
	/**
	 * 当前用户的属性
	 * */
	public UserInfo getUserInfo();
	
	/**
	 * 此用户是否为最高级管理员角色
	 * */
	public boolean isRoot();
}
