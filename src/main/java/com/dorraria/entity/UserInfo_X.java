/*
 * Holds one student account with a getter for each field and no setters, so values change only
 * through the constructor or reflection on the capitalised field names.
 */
package com.dorraria.entity;

/**
 * 学生用户（登录结果中无UserID时），字段与服务器JSON的键相同
 */
public class UserInfo_X {
	private int Id;
	private String UserName;
	private String Password;
	private String Nickname;
	private String Pic;
	private String Email;
	private String Phone;

	public UserInfo_X(int id, String userName, String password, String nickname, String pic, String email, String phone) {
		Id = id;
		UserName = userName;
		Password = password;
		Nickname = nickname;
		Pic = pic;
		Email = email;
		Phone = phone;
	}

	public int getId() {
		return Id;
	}

	public String getUserName() {
		return UserName;
	}

	public String getPassword() {
		return Password;
	}

	public String getNickname() {
		return Nickname;
	}

	public String getPic() {
		return Pic;
	}

	public String getEmail() {
		return Email;
	}

	public String getPhone() {
		return Phone;
	}
}
