/*
 * Holds one entry whose values are set once in the constructor; only the title can be read from
 * outside.
 */
package com.dorraria.entity;

/**
 * 一个活动：编号、标题、内容、图片地址、报名人数、图片资源
 */
public class Cam {
	private int id;
	private String title;
	private String content;
	private String imgUrl;
	private int count;
	private int img;

	public Cam(int id, String title, String content, String imgUrl, int count, int img) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.imgUrl = imgUrl;
		this.count = count;
		this.img = img;
	}

	public String getTitle() {
		return title;
	}
}
