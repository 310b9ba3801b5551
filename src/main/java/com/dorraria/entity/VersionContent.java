/*
 * Pairs an int option with a String value, both readable and replaceable through getters and
 * setters.
 */
package com.dorraria.entity;

public class VersionContent {
	private int VersionOption;
	private String VersionValue;
	
	public int getVersionOption() {
		return VersionOption;
	}
	public void setVersionOption(int versionOption) {
		VersionOption = versionOption;
	}
	public String getVersionValue() {
		return VersionValue;
	}
	public void setVersionValue(String versionValue) {
		VersionValue = versionValue;
	}
	/**
	 * Declaring this constructor removes Java's implicit no-argument one, so every instance must
	 * be built with both values.
	 */
	public VersionContent(int versionOption, String versionValue) {
		super();
		VersionOption = versionOption;
		VersionValue = versionValue;
	}
	
	
	
}
