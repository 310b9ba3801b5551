/*
 * Holds one user's account and profile data, with UserID tagged as the key for the xUtils database
 * annotations. Every field is public and also has a getter and setter, so code may use either path
 * with the same effect, and nothing validates or converts a value. The full constructor fills the
 * profile fields but not logindate, isSaveUser or UserisLogin. Implementing Serializable lets an
 * instance be written whole to an object stream.
 */
package com.dorraria.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so any change to the field list changes the computed one and
 * breaks reading instances written before the change.
 */
public class UserInfo implements Serializable{
	
    /**
     * logindate starts as null, and the three int flags below start at 0 explicitly. Of these
     * four, the full constructor sets only UserType.
     */
    public String logindate;
    public int isSaveUser=0;
    public int UserType=0;
    public int UserisLogin=0;
    @Id
    public int UserID;
    public String UserName;
    public int UserLevel;
    public int User_ParentId;
    public int user_numlevel;
    public String UserPassword;
    public String UserEmail;
    public String UserPhoto;
    public String UserMobile;
    public String UserSign;
    public String UserBirthday;
    public String UserReName;
    public String UserAddRess;
    public int UserSex;
    public String UserTitle;
    public String UserQQ;
    public String UserQuesion;
    public String UserAnswer;
    public int xcpoint;
    public int month_num;
    public String teachertype;
    public String UserTelePhone;
    public String UserGrade;
    public String UserPermitIP;
    /**
     * UserId2 is a separate int from UserID, and nothing links the two; the constructor takes it
     * last, as userid2.
     */
    public int UserId2;
	
    /**
     * Leaves every field except the three explicit flags at its Java default: 0 for ints, null for
     * Strings.
     */
    public UserInfo() {
    	
    }
    
	/**
	 * Takes 26 arguments in an order that differs from the field declarations; UserType, for
	 * example, comes second to last. With so many adjacent String and int parameters, a swapped
	 * pair compiles and stores values in the wrong fields.
	 */
	public UserInfo(int userID, String userName, int UserLevel, int user_ParentId, int user_numlevel,
			String userPassword, String userEmail, String userPhoto, String userMobile, String userSign,
			String userBirthday, String userReName, String userAddRess, int userSex, String userTitle, String userQQ,
			String userQuesion, String userAnswer, int xcpoint, int month_num, String teachertype,
			String userTelePhone, String userGrade, String userPermitIP,int UserType,int userid2) {
		super();
		UserID = userID;
		UserName = userName;
		// The parameter UserLevel shadows the field of the same name, so "this." is required.
		// Without it the parameter would be assigned to itself and the field would stay 0.
		this.UserLevel = UserLevel;
		User_ParentId = user_ParentId;
		this.user_numlevel = user_numlevel;
		UserPassword = userPassword;
		UserEmail = userEmail;
		UserPhoto = userPhoto;
		UserMobile = userMobile;
		UserSign = userSign;
		UserBirthday = userBirthday;
		UserReName = userReName;
		UserAddRess = userAddRess;
		UserSex = userSex;
		UserTitle = userTitle;
		UserQQ = userQQ;
		UserQuesion = userQuesion;
		UserAnswer = userAnswer;
		this.xcpoint = xcpoint;
		this.month_num = month_num;
		this.teachertype = teachertype;
		UserTelePhone = userTelePhone;
		UserGrade = userGrade;
		UserPermitIP = userPermitIP;
		// This line has the same shadowing as UserLevel: without "this.", the field would keep its
		// initial 0.
		this.UserType = UserType;
		UserId2=userid2;
	}

	/**
	 * Each accessor below only reads or writes the public field of the matching name. A direct
	 * assignment elsewhere bypasses any logic later added to these methods.
	 */
	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getUserLevel() {
		return UserLevel;
	}

	public void setUserLevel(int userLevel) {
		UserLevel = userLevel;
	}

	public int getUser_ParentId() {
		return User_ParentId;
	}

	public void setUser_ParentId(int user_ParentId) {
		User_ParentId = user_ParentId;
	}

	public int getUser_numlevel() {
		return user_numlevel;
	}

	public void setUser_numlevel(int user_numlevel) {
		this.user_numlevel = user_numlevel;
	}

	public String getUserPassword() {
		return UserPassword;
	}

	public void setUserPassword(String userPassword) {
		UserPassword = userPassword;
	}

	public String getUserEmail() {
		return UserEmail;
	}

	public void setUserEmail(String userEmail) {
		UserEmail = userEmail;
	}

	public String getUserPhoto() {
		return UserPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		UserPhoto = userPhoto;
	}

	public String getUserMobile() {
		return UserMobile;
	}

	public void setUserMobile(String userMobile) {
		UserMobile = userMobile;
	}

	public String getUserSign() {
		return UserSign;
	}

	public void setUserSign(String userSign) {
		UserSign = userSign;
	}

	public String getUserBirthday() {
		return UserBirthday;
	}

	public void setUserBirthday(String userBirthday) {
		UserBirthday = userBirthday;
	}

	public String getUserReName() {
		return UserReName;
	}

	public void setUserReName(String userReName) {
		UserReName = userReName;
	}

	public String getUserAddRess() {
		return UserAddRess;
	}

	public void setUserAddRess(String userAddRess) {
		UserAddRess = userAddRess;
	}

	public int getUserSex() {
		return UserSex;
	}

	public void setUserSex(int userSex) {
		UserSex = userSex;
	}

	public String getUserTitle() {
		return UserTitle;
	}

	public void setUserTitle(String userTitle) {
		UserTitle = userTitle;
	}

	public String getUserQQ() {
		return UserQQ;
	}

	public void setUserQQ(String userQQ) {
		UserQQ = userQQ;
	}

	public String getUserQuesion() {
		return UserQuesion;
	}

	public void setUserQuesion(String userQuesion) {
		UserQuesion = userQuesion;
	}

	public String getUserAnswer() {
		return UserAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		UserAnswer = userAnswer;
	}

	public int getXcpoint() {
		return xcpoint;
	}

	public void setXcpoint(int xcpoint) {
		this.xcpoint = xcpoint;
	}

	public int getMonth_num() {
		return month_num;
	}

	public void setMonth_num(int month_num) {
		this.month_num = month_num;
	}

	public String getTeachertype() {
		return teachertype;
	}

	public void setTeachertype(String teachertype) {
		this.teachertype = teachertype;
	}

	public String getUserTelePhone() {
		return UserTelePhone;
	}

	public void setUserTelePhone(String userTelePhone) {
		UserTelePhone = userTelePhone;
	}

	public String getUserGrade() {
		return UserGrade;
	}

	public void setUserGrade(String userGrade) {
		UserGrade = userGrade;
	}

	public String getUserPermitIP() {
		return UserPermitIP;
	}

	public void setUserPermitIP(String userPermitIP) {
		UserPermitIP = userPermitIP;
	}

	public int getIsSaveUser() {
		return isSaveUser;
	}

	public void setIsSaveUser(int isSaveUser) {
		this.isSaveUser = isSaveUser;
	}

	public String getLogindate() {
		return logindate;
	}

	public void setLogindate(String logindate) {
		this.logindate = logindate;
	}

	public int getUserId2() {
		return UserId2;
	}

	public void setUserId2(int userId2) {
		UserId2 = userId2;
	}

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		UserType = userType;
	}

	public int getUserisLogin() {
		return UserisLogin;
	}

	public void setUserisLogin(int userisLogin) {
		UserisLogin = userisLogin;
	}
	
	
}
