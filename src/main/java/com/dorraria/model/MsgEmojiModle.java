/*
 * Mutable pair of a drawable resource id and its text token; FaceAdapter uses it as the tag of
 * each cell.
 */
package com.dorraria.model;

/**
 * 一个表情：id为图片资源，character为"[名称]"
 */
public class MsgEmojiModle {
	private int id;
	private String character;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
