/*
 * Splits the shared emoji arrays in MsgFaceUtils into fixed pages of 24 for an emoji picker. Each
 * getEmListN scans the whole faceImgs array and keeps indices from 24×(N−1) up to, but not
 * including, 24×N. For each kept index it pairs faceImgs[i] as the id with faceImgNames[i] as the
 * character. The methods hold no state, so they can be called in any order, and each call builds a
 * new list.
 */
package com.dorraria.model;

import java.util.ArrayList;

/**
 * 读取系统表情
 *
 */
public class EMojicon {
	private static final int pageSize = 4;//前四页
	private static final int countSize = 24;//一页前24个
	public static ArrayList<MsgEmojiModle> getEmList1(){
		ArrayList<MsgEmojiModle> modles1 = new ArrayList<MsgEmojiModle>();
		int lins = MsgFaceUtils.faceImgs.length;//总的图片数
		for(int i = 0; i < lins; i++){
			// Example: with 60 images, page 1 gets indices 0–23, page 3 gets 48–59 (12 items), and
			// page 4 comes back empty. faceImgNames must reach the page's last index, or reading
			// it throws.
			if(i >= 0 && i < countSize){
				MsgEmojiModle model = new MsgEmojiModle();
				model.setId(MsgFaceUtils.faceImgs[i]);
				model.setCharacter(MsgFaceUtils.faceImgNames[i]);
				modles1.add(model);
			}
		}
		return modles1;
	}
	public static ArrayList<MsgEmojiModle> getEmList2(){
		ArrayList<MsgEmojiModle> modles2 = new ArrayList<MsgEmojiModle>();
		int lins = MsgFaceUtils.faceImgs.length;
		for(int i = 0; i < lins; i++){
			if(i >= countSize && i < countSize*2){
				MsgEmojiModle model = new MsgEmojiModle();
				model.setId(MsgFaceUtils.faceImgs[i]);
				model.setCharacter(MsgFaceUtils.faceImgNames[i]);
				modles2.add(model);
			}
		}
		return modles2;
	}
	public static ArrayList<MsgEmojiModle> getEmList3(){
		ArrayList<MsgEmojiModle> modles3 = new ArrayList<MsgEmojiModle>();
		int lins = MsgFaceUtils.faceImgs.length;
		for(int i = 0; i < lins; i++){
			if(i >= countSize*2 && i < countSize*3){
				MsgEmojiModle model = new MsgEmojiModle();
				model.setId(MsgFaceUtils.faceImgs[i]);
				model.setCharacter(MsgFaceUtils.faceImgNames[i]);
				modles3.add(model);
			}
		}
		return modles3;
	}
	public static ArrayList<MsgEmojiModle> getEmList4(){
		ArrayList<MsgEmojiModle> modles4 = new ArrayList<MsgEmojiModle>();
		int lins = MsgFaceUtils.faceImgs.length;
		for(int i = 0; i < lins; i++){
			if(i >= countSize*3 && i < countSize*4){
				MsgEmojiModle model = new MsgEmojiModle();
				model.setId(MsgFaceUtils.faceImgs[i]);
				model.setCharacter(MsgFaceUtils.faceImgNames[i]);
				modles4.add(model);
			}
		}
		return modles4;
	}
}
