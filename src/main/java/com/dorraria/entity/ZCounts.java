/*
 * Groups five int counts in one mutable object, set together through the five-argument constructor
 * or one at a time through setters.
 */
package com.dorraria.entity;

public class ZCounts {
	
	/**
	 * No setter checks its value, so negative counts are accepted and stored exactly as given.
	 */
	private int zjCount;
	private int downCount;
	private int scount;
	private int usrcount;
	private int scCount;
	public int getZjCount() {
		return zjCount;
	}
	public void setZjCount(int zjCount) {
		this.zjCount = zjCount;
	}
	public int getDownCount() {
		return downCount;
	}
	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}
	public int getScount() {
		return scount;
	}
	public void setScount(int scount) {
		this.scount = scount;
	}
	public int getUsrcount() {
		return usrcount;
	}
	public void setUsrcount(int usrcount) {
		this.usrcount = usrcount;
	}
	public int getScCount() {
		return scCount;
	}
	public void setScCount(int scCount) {
		this.scCount = scCount;
	}
	/**
	 * Arguments map by position to five fields of the same type, so any reordering compiles yet
	 * swaps the counts.
	 */
	public ZCounts(int zjCount, int downCount, int scount, int usrcount, int scCount) {
		super();
		this.zjCount = zjCount;
		this.downCount = downCount;
		this.scount = scount;
		this.usrcount = usrcount;
		this.scCount = scCount;
	}
	public ZCounts() {
		super();
		
	}
	
	
}
