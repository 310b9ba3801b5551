/*
 * Account bean that UserInfoSerializer stores as one user element, with each field under a tag
 * named like the field.
 */
package com.example.file.mode;

/**
 * 资源站账户(本地保存的用户)
 */
public class UserInfo {
	private int userid;
	private String userName;
	/**
	 * Stays null when the stored record has no password tag; PasswordActivity only replaces
	 * passwords that are non-null.
	 */
	private String password;
	private String userReName;
	private int typeid;
	private int userMoney;
	private int userCore;
	/**
	 * UserInfoSerializer treats 1 as the logged-in account and writes 0 for every other account.
	 */
	private int isRemember;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserReName() {
		return userReName;
	}

	public void setUserReName(String userReName) {
		this.userReName = userReName;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getUserMoney() {
		return userMoney;
	}

	public void setUserMoney(int userMoney) {
		this.userMoney = userMoney;
	}

	public int getUserCore() {
		return userCore;
	}

	public void setUserCore(int userCore) {
		this.userCore = userCore;
	}

	public int getIsRemember() {
		return isRemember;
	}

	public void setIsRemember(int isRemember) {
		this.isRemember = isRemember;
	}
}
