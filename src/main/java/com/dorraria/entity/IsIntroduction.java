/*
 * Holds two ints, id and isInt, with plain accessors; the no-argument constructor leaves both at
 * 0.
 */
package com.dorraria.entity;

public class IsIntroduction {
	private int id;
	private int isInt;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIsInt() {
		return isInt;
	}
	public void setIsInt(int isInt) {
		this.isInt = isInt;
	}
	public IsIntroduction(int id, int isInt) {
		super();
		this.id = id;
		this.isInt = isInt;
	}
	public IsIntroduction() {
		super();
		
	}
}
