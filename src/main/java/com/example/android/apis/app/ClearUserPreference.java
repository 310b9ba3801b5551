/*
 * A preference row that shows how many saved user records exist and, after a confirmation dialog,
 * overwrites the stored user list with an empty one. onBindView loads the list through
 * UserInfoSerializer and keeps the serializer, the list and the bound view in fields. The dialog's
 * positive handler reuses all three, so a bind must happen before the row is clicked. Both places
 * write the count into the same label.
 */
package com.example.android.apis.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.example.file.mode.UserInfo;
import com.example.util.UserInfoSerializer;
import com.solnotec.dorraria.R;

import java.util.ArrayList;

public class ClearUserPreference extends Preference {
	/**
	 * Context for the serializer and the dialog; it is set only by the two-argument constructor
	 * and by setActivity.
	 */
	private Context parent;
	private UserInfoSerializer userinfoserializer;
	private ArrayList<UserInfo> userList;
	private View v;
	private TextView txt_cache_size;

	public ClearUserPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClearUserPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		parent=context;
	}

	public ClearUserPreference(Context context) {
		super(context);
	}

	void setActivity(PreferenceActivity parent) {
		this.parent = parent;
	}

	//用于标识该Preference是否会作为SharedPreferences的xml文件持久化存储
	@Override
	public boolean isPersistent() {
		return false;
	}
	
	//用于更新显示该Preference的View
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		v=view;
		int count=0;
		try {
			// A new serializer is made on each bind; if loading throws or returns null, count
			// stays 0 and the label shows "0个".
			userinfoserializer = new UserInfoSerializer(parent);
			userList = userinfoserializer.getUserList();
			if (userList!=null) {
				count=userList.size();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		txt_cache_size=(TextView) view.findViewById(R.id.txt_cache_size);
		// The label is the count followed by 个, so three stored users show "3个".
		txt_cache_size.setText(count+"个");
	}
	
	//重写该方法，为Preference添加点击事件
	@Override
	protected void onClick() {
		super.onClick();

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(parent);
		alertDialog.setTitle("提示");
		alertDialog.setMessage("您确定要清除所有的账户吗?");
		alertDialog.setPositiveButton("清除账户",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int count=0;
						try {
							// The list is emptied before serializing, so the stored XML becomes an
							// empty user list; count therefore always ends at 0.
							userList.clear();
							// The empty list is first turned into its serialized string, and that
							// string is then written to storage.
							String userXml = userinfoserializer.writeToString(userList);
							userinfoserializer.writeToXml(userXml);
							if (userList!=null) {
								count=userList.size();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// v is the view from the most recent onBindView, so this updates the row
						// currently on screen.
						TextView txt_cache_size=(TextView) v.findViewById(R.id.txt_cache_size);
						txt_cache_size.setText(count+"个");
					}
				});

		// A null listener means cancel only dismisses the dialog and nothing is cleared.
		alertDialog.setNegativeButton(this.parent
				.getString(R.string.btn_cancel), null);
		
		alertDialog.show();
	}
}
