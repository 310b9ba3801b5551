/*
 * Bundles a user's id, user name, nickname, picture string, parent id and level in a mutable bean
 * whose accessors store and return values unchanged. Unlike Communitys and UserInfo it does not
 * implement Serializable, so writing it to a Java object stream throws NotSerializableException.
 */
package com.dorraria.entity;

public class UserImage {
	private int Id;
	private String UserName;
	private String NickName;
	private String Pic;
	private int ParentId;
	private int UserLevel;
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getPic() {
		return Pic;
	}
	public void setPic(String pic) {
		Pic = pic;
	}
	public int getParentId() {
		return ParentId;
	}
	public void setParentId(int parentId) {
		ParentId = parentId;
	}
	public int getUserLevel() {
		return UserLevel;
	}
	public void setUserLevel(int userLevel) {
		UserLevel = userLevel;
	}
	public UserImage(int id, String userName, String nickName, String pic, int parentId, int userLevel) {
		super();
		Id = id;
		UserName = userName;
		NickName = nickName;
		Pic = pic;
		ParentId = parentId;
		UserLevel = userLevel;
	}
	/**
	 * Leaves the ints at 0 and the Strings at null.
	 */
	public UserImage() {
		super();
	}
	
	
}
