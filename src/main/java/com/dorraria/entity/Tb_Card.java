/*
 * Every field is private and has only a getter, so values are filled by reflection, for example by
 * a JSON parser matching field names. The one exception is Reply_one.twos, which has a setter.
 */
package com.dorraria.entity;

import java.util.List;

/**
 * 消息卡片：帖子、第一层回复、第二层回复、我收到的回复（字段名即服务器JSON的键）
 */
public class Tb_Card {
	public static class Card {
		private int id;
		private String username;
		private String title;
		private String image;
		private String date;

		public int getId() {
			return id;
		}

		public String getUsername() {
			return username;
		}

		public String getTitle() {
			return title;
		}

		// 图片文件名，以;;分隔，无图为""
		public String getImage() {
			return image;
		}

		public String getDate() {
			return date;
		}
	}

	public static class Reply_one {
		private int id;
		private String username;
		private String title;
		private String date;
		// 由客户端按回复id另行请求后填入
		private List<Reply_two> twos;

		public int getId() {
			return id;
		}

		public String getUsername() {
			return username;
		}

		public String getTitle() {
			return title;
		}

		public String getDate() {
			return date;
		}

		/**
		 * Stays null until setTwos is called, unless the parsed data itself contained a "twos"
		 * key.
		 */
		public List<Reply_two> getTwos() {
			return twos;
		}

		public void setTwos(List<Reply_two> twos) {
			this.twos = twos;
		}
	}

	public static class Reply_two {
		private String username;
		private String username2;
		private String title;

		public String getUsername() {
			return username;
		}

		public String getUsername2() {
			return username2;
		}

		public String getTitle() {
			return title;
		}
	}

	public static class My_Card {
		private int card_id;
		private String username1;
		private String content;
		private String dates;

		public int getCard_id() {
			return card_id;
		}

		public String getUsername1() {
			return username1;
		}

		public String getContent() {
			return content;
		}

		public String getDates() {
			return dates;
		}
	}
}
