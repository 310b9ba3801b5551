/*
 * Keeps the app's saved accounts in a private XML file. getUserList parses it into UserInfo
 * objects, writeToString and writeToXml turn a list back into the file, and the remember helpers
 * read or rewrite the isRemember flag across the list. Every change reads the full file, changes
 * it and writes it back.
 */
package com.example.util;

import android.content.Context;
import android.util.Xml;

import com.example.file.mode.UserInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的账户列表(应用私有目录下的 userinfo.xml)
 */
public class UserInfoSerializer {
	private static final String FILE_NAME = "userinfo.xml";
	private Context context;

	public UserInfoSerializer(Context context) {
		this.context = context;
	}

	/** 读出全部账户；还没有文件时为空列表 */
	public ArrayList<UserInfo> getUserList() throws Exception {
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		// Checked first because openFileInput throws for a missing file.
		if (!context.getFileStreamPath(FILE_NAME).exists()) {
			return list;
		}
		FileInputStream in = context.openFileInput(FILE_NAME);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			UserInfo user = null;
			// Walks every event but acts only on start tags; nextText below moves past each
			// field's end tag.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Each user tag starts a new account. Field tags before the first user are
				// ignored, and so is the users root tag.
				if (name.equals("user")) {
					user = new UserInfo();
					list.add(user);
				} else if (user != null && !name.equals("users")) {
					set(user, name, parser.nextText());
				}
			}
		} finally {
			in.close();
		}
		return list;
	}

	private void set(UserInfo user, String name, String value) {
		if (name.equals("userName")) {
			user.setUserName(value);
		} else if (name.equals("password")) {
			user.setPassword(value);
		} else if (name.equals("userReName")) {
			user.setUserReName(value);
		} else {
			// Other names are parsed as int. Unknown names with numeric text are dropped;
			// non-numeric text throws NumberFormatException, which ends getUserList.
			int v = Integer.parseInt(value);
			if (name.equals("userid")) {
				user.setUserid(v);
			} else if (name.equals("typeid")) {
				user.setTypeid(v);
			} else if (name.equals("userMoney")) {
				user.setUserMoney(v);
			} else if (name.equals("userCore")) {
				user.setUserCore(v);
			} else if (name.equals("isRemember")) {
				user.setIsRemember(v);
			}
		}
	}

	/** 账户列表转 XML 文本 */
	public String writeToString(List<UserInfo> users) {
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			// Output shape: a users root holding one user element per account, with each field as
			// a child tag.
			serializer.startTag("", "users");
			for (UserInfo user : users) {
				serializer.startTag("", "user");
				tag(serializer, "userid", user.getUserid());
				tag(serializer, "userName", user.getUserName());
				tag(serializer, "password", user.getPassword());
				tag(serializer, "userReName", user.getUserReName());
				tag(serializer, "typeid", user.getTypeid());
				tag(serializer, "userMoney", user.getUserMoney());
				tag(serializer, "userCore", user.getUserCore());
				// The int fields box to non-null values and are always written; only null strings
				// are skipped.
				tag(serializer, "isRemember", user.getIsRemember());
				serializer.endTag("", "user");
			}
			serializer.endTag("", "users");
			serializer.endDocument();
		} catch (Exception e) {
			// Wrapped as unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
		return writer.toString();
	}

	// 空值不写，读回时仍为 null
	private void tag(XmlSerializer serializer, String name, Object value) throws Exception {
		if (value != null) {
			serializer.startTag("", name).text(String.valueOf(value)).endTag("", name);
		}
	}

	/** 写入应用私有目录 */
	public void writeToXml(String xml) {
		try {
			// MODE_PRIVATE replaces the whole file each time.
			FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			out.write(xml.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// Failures are only printed; the caller gets no signal.
			e.printStackTrace();
		}
	}

	/** 当前登录(isRemember 为 1)的账户，没有时为 null */
	public UserInfo getIsRemberUser() {
		try {
			for (UserInfo user : getUserList()) {
				// If the file holds several flagged accounts, the first one wins.
				if (user.getIsRemember() == 1) {
					return user;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 只有 userid 这一个账户为登录状态；0 即全部退出 */
	public void ChangeUserIsRember(int userid) {
		try {
			ArrayList<UserInfo> users = getUserList();
			for (UserInfo user : users) {
				// Example: with accounts 5 and 7 and userid 7, account 5 gets 0 and account 7 gets
				// 1. With 0, every account gets 0 unless one has id 0.
				user.setIsRemember(user.getUserid() == userid ? 1 : 0);
			}
			// Rewrites the full list, so all flags change together.
			writeToXml(writeToString(users));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
