/*
 * Carries one forum-style record as a mutable bean: seventeen private fields, each with a plain
 * getter and setter, plus a constructor that fills all of them and an empty one that leaves them
 * at their defaults. No method validates, copies or derives anything, so a getter returns exactly
 * what was last stored. Implementing Serializable lets whole instances be written to and read from
 * Java object streams.
 */
package com.dorraria.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping a field changes it, and instances serialized before the change then fail to deserialize
 * with InvalidClassException.
 */
public class Communitys implements Serializable{
	private int ForumID;
	private String ForumTitle;
	private String ForumContent;
	private String shijian;
	private String ForumAuthor;
	private int ForumScore;
	private String ForumBanzhu;
	private String ForumImage;
	/**
	 * IF_shenhe and IF_tuijian are ints, not booleans, and nothing here limits them to particular
	 * values.
	 */
	private int IF_shenhe;
	private int IF_tuijian;
	private String ForumLable;
	/**
	 * OnClickCount, UserGood and UserWrong have no increment helper, so changing one means get,
	 * add, then set.
	 */
	private int OnClickCount;
	private int SiteActivity;
	private int UserGood;
	private int UserWrong;
	/**
	 * Both activity times are plain Strings that are never parsed or compared here, so keeping
	 * start before end is up to the caller.
	 */
	private String ActivityStratTime;
	private String ActivityEndTime;
	
	public int getForumID() {
		return ForumID;
	}
	public void setForumID(int forumID) {
		ForumID = forumID;
	}
	public String getForumTitle() {
		return ForumTitle;
	}
	public void setForumTitle(String forumTitle) {
		ForumTitle = forumTitle;
	}
	public String getForumContent() {
		return ForumContent;
	}
	public void setForumContent(String forumContent) {
		ForumContent = forumContent;
	}
	public String getShijian() {
		return shijian;
	}
	public void setShijian(String shijian) {
		this.shijian = shijian;
	}
	public String getForumAuthor() {
		return ForumAuthor;
	}
	public void setForumAuthor(String forumAuthor) {
		ForumAuthor = forumAuthor;
	}
	public int getForumScore() {
		return ForumScore;
	}
	public void setForumScore(int forumScore) {
		ForumScore = forumScore;
	}
	public String getForumBanzhu() {
		return ForumBanzhu;
	}
	public void setForumBanzhu(String forumBanzhu) {
		ForumBanzhu = forumBanzhu;
	}
	public String getForumImage() {
		return ForumImage;
	}
	public void setForumImage(String forumImage) {
		ForumImage = forumImage;
	}
	public int getIF_shenhe() {
		return IF_shenhe;
	}
	public void setIF_shenhe(int iF_shenhe) {
		IF_shenhe = iF_shenhe;
	}
	public int getIF_tuijian() {
		return IF_tuijian;
	}
	public void setIF_tuijian(int iF_tuijian) {
		IF_tuijian = iF_tuijian;
	}
	public String getForumLable() {
		return ForumLable;
	}
	public void setForumLable(String forumLable) {
		ForumLable = forumLable;
	}
	public int getOnClickCount() {
		return OnClickCount;
	}
	public void setOnClickCount(int onClickCount) {
		OnClickCount = onClickCount;
	}
	public int getSiteActivity() {
		return SiteActivity;
	}
	public void setSiteActivity(int siteActivity) {
		SiteActivity = siteActivity;
	}
	public int getUserGood() {
		return UserGood;
	}
	public void setUserGood(int userGood) {
		UserGood = userGood;
	}
	public int getUserWrong() {
		return UserWrong;
	}
	public void setUserWrong(int userWrong) {
		UserWrong = userWrong;
	}
	public String getActivityStratTime() {
		return ActivityStratTime;
	}
	public void setActivityStratTime(String activityStratTime) {
		ActivityStratTime = activityStratTime;
	}
	public String getActivityEndTime() {
		return ActivityEndTime;
	}
	public void setActivityEndTime(String activityEndTime) {
		ActivityEndTime = activityEndTime;
	}
	/**
	 * Assigns all seventeen fields in declaration order. Many neighbouring parameters share a type
	 * (forumBanzhu and forumImage are both String, iF_shenhe and iF_tuijian both int), so swapped
	 * arguments still compile and silently land in the wrong field.
	 */
	public Communitys(int forumID, String forumTitle, String forumContent, String shijian, String forumAuthor,
			int forumScore, String forumBanzhu, String forumImage, int iF_shenhe, int iF_tuijian, String forumLable,
			int onClickCount, int siteActivity, int userGood, int userWrong, String activityStratTime,
			String activityEndTime) {
		super();
		ForumID = forumID;
		ForumTitle = forumTitle;
		ForumContent = forumContent;
		this.shijian = shijian;
		ForumAuthor = forumAuthor;
		ForumScore = forumScore;
		ForumBanzhu = forumBanzhu;
		ForumImage = forumImage;
		IF_shenhe = iF_shenhe;
		IF_tuijian = iF_tuijian;
		ForumLable = forumLable;
		OnClickCount = onClickCount;
		SiteActivity = siteActivity;
		UserGood = userGood;
		UserWrong = userWrong;
		ActivityStratTime = activityStratTime;
		ActivityEndTime = activityEndTime;
	}
	/**
	 * Leaves every int at 0 and every String at null until setters fill them.
	 */
	public Communitys() {
		super();
		
	}
	
	
}
