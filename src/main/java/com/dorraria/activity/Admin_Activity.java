/*
 * Admin screen that loads per-grade user counts and dispatches the title-bar, grade, add-member,
 * review and notice buttons. onCreate reads the UserInfo passed under "user" and injects the
 * views, then initView sends four POSTs to the same user handler and writes each reply into a
 * button label. The single annotated Onclick method switches on the view id. The add-member dialog
 * chains two POSTs: a lookup by username, then an add request carrying grade, subject and real
 * name. userinfo is shared by every request and every screen opened from here, so it must be set
 * before initView runs.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorraria.entity.UserImage;
import com.dorraria.entity.UserInfo;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 教务管理界面
 */
public class Admin_Activity extends Activity implements View.OnClickListener {
	// 标题栏按钮
	@ViewInject(R.id.admin_menubtn)
	private ImageView admin_menubtn;
	@ViewInject(R.id.admin_add)
	private TextView admin_add;
	// END

	// 四个班级按钮
	@ViewInject(R.id.btn_gao1)
	private Button btn_gao1;
	@ViewInject(R.id.btn_gao2)
	private Button btn_gao2;
	@ViewInject(R.id.btn_gao3)
	private Button btn_gao3;
	@ViewInject(R.id.btn_qita)
	private Button btn_qita;

	@ViewInject(R.id.btn_shenhe)
	private Button btn_shenhe;
	@ViewInject(R.id.btn_fatongzhi)
	private Button btn_fatongzhi;
	// END

	// 高中按钮下的布局
	@ViewInject(R.id.line_gao1)
	private LinearLayout line1;
	@ViewInject(R.id.line_gao2)
	private LinearLayout line2;
	@ViewInject(R.id.line_gao3)
	private LinearLayout line3;
	// END
	private Context context;
	/**
	 * Logged-in user from the launching intent. It supplies the parent id for requests and is
	 * forwarded as the "user" extra to each screen opened here.
	 */
	private UserInfo userinfo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adminactivity);
		// If the intent carries no "user" extra, this is null and initView fails on its first
		// dereference.
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");
		getIntent().putExtra("user", userinfo);
		context = this;
		// Injection must come before initView, because the request callbacks write to the injected
		// buttons. Injection also binds the @OnClick handler below.
		ViewUtils.inject(this);
		initView();
	}

	public void initView() {
		String url = "http://app.campus.example/Mobile/ashx/UserHandler.ashx";
		Map<String, String> map1 = new HashMap<String, String>();
		Map<String, String> map2 = new HashMap<String, String>();
		Map<String, String> map3 = new HashMap<String, String>();
		Map<String, String> map4 = new HashMap<String, String>();
		map1.put("xytid", "28");
		// The parent id falls back to the user's own id when the user has no parent. For example,
		// User_ParentId 0 with UserId2 57 sends "57"; User_ParentId 9 sends "9". The same choice
		// is repeated for each of the four maps.
		if (userinfo.getUser_ParentId() == 0) {
			map1.put("userParentId", String.valueOf(userinfo.getUserId2()));
		} else {
			map1.put("userParentId", String.valueOf(userinfo.getUser_ParentId()));
		}
		map1.put("UserGrade", "高一年级");

		map2.put("xytid", "28");
		if (userinfo.getUser_ParentId() == 0) {
			map2.put("userParentId", String.valueOf(userinfo.getUserId2()));
		} else {
			map2.put("userParentId", String.valueOf(userinfo.getUser_ParentId()));
		}
		map2.put("UserGrade", "高二年级");

		map3.put("xytid", "28");
		if (userinfo.getUser_ParentId() == 0) {
			map3.put("userParentId", String.valueOf(userinfo.getUserId2()));
		} else {
			map3.put("userParentId", String.valueOf(userinfo.getUser_ParentId()));
		}
		map3.put("UserGrade", "高三年级");

		map4.put("xytid", "28");
		if (userinfo.getUser_ParentId() == 0) {
			map4.put("userParentId", String.valueOf(userinfo.getUserId2()));
		} else {
			map4.put("userParentId", String.valueOf(userinfo.getUser_ParentId()));
		}
		// The fourth map has no UserGrade and sends teachertype "1" instead; its reply fills the
		// all-users button.
		map4.put("teachertype", "1");

		// The four requests are independent, and each callback touches only its own button. The
		// reply text goes between the parentheses unchanged, so a reply "12" gives "高一(12)".
		new DataUtil().getRspPost(url, map1, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(String str) {
				btn_gao1.setText("高一(" + str + ")");
			}
		});
		new DataUtil().getRspPost(url, map2, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(String str) {
				btn_gao2.setText("高二(" + str + ")");
			}
		});
		new DataUtil().getRspPost(url, map3, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(String str) {
				btn_gao3.setText("高三(" + str + ")");
			}
		});
		new DataUtil().getRspPost(url, map4, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(String str) {
				btn_qita.setText("所有用户(" + str + ")");
			}
		});

	}

	/**
	 * 按钮监听
	 * 
	 * @param view
	 */
	@OnClick({ R.id.admin_menubtn, R.id.admin_add, R.id.btn_gao1, R.id.btn_gao2, R.id.btn_gao3, R.id.btn_qita, R.id.btn_shenhe, R.id.btn_fatongzhi })
	public void Onclick(View view) {
		// Each case handles one id listed in the @OnClick annotation; unlisted ids fall to the
		// empty default.
		switch (view.getId()) {
		case R.id.admin_menubtn:
			finish();
			break;
		// 添加人员
		case R.id.admin_add:
			// After show(), the window content is set to the dialog layout, and all lookups below
			// search that window.
			final AlertDialog dlg = new AlertDialog.Builder(context).create();
			getLayoutInflater();
			View vs = LayoutInflater.from(context).inflate(R.layout.alertdialognamelayout, null);
			dlg.setView(vs);
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.alertdialognamelayout);
			TextView text = (TextView) window.findViewById(R.id.alert_titles);
			text.setText("添加人员");
			((LinearLayout) window.findViewById(R.id.alert_lin_kemu)).setVisibility(View.VISIBLE);
			((LinearLayout) window.findViewById(R.id.alert_lin_resname)).setVisibility(View.VISIBLE);
			final Spinner grade = (Spinner) window.findViewById(R.id.nianji);
			final Spinner subject = (Spinner) window.findViewById(R.id.kemu);
			final EditText edit = (EditText) window.findViewById(R.id.edit);
			final EditText resname = (EditText) window.findViewById(R.id.resname);
			final Button btnC = (Button) window.findViewById(R.id.btn_cancel);
			final Button btnOk = (Button) window.findViewById(R.id.btn_noOk);
			btnC.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg.cancel();
				}
			});
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg) {
					// The dialog closes before the request. The spinners and edit texts remain
					// readable later because the callbacks capture them as final locals.
					dlg.cancel();
					final String username = edit.getText().toString().trim();
					String url = "http://app.campus.example/Mobile/ashx/UserHandler.ashx";
					Map<String, String> map = new HashMap<String, String>();
					// The lookup sends only the trimmed username with usertype "1". The reply is
					// parsed as UserImage JSON in the callback.
					map.put("xytid", "18");
					map.put("usertype", "1");
					map.put("username", username);
					new DataUtil().getRspPost(url, map, new DataUtil.HttpCallBack() {

						@Override
						public void getHttpCallBack(String str) {
							// Grade, subject and real name are read when the lookup reply arrives,
							// not when OK is pressed.
							final String gd = grade.getSelectedItem().toString().trim();
							final String sub = subject.getSelectedItem().toString().trim();
							final String resnames = resname.getText().toString().trim();
							Gson gson = new Gson();
							final UserImage userImage = gson.fromJson(str, UserImage.class);
							// Outcomes in order: id 0 means the account was not found. Level 1 or
							// 2 with parent 0 is a main account and is refused. Level 1 or 2 with
							// a non-zero parent already belongs to a main account. Any other level
							// proceeds. For example, level 2 with parent 0 takes the second
							// branch, and level 3 with parent 5 proceeds.
							if (userImage.getId() == 0) {
								Common.showMessage(getApplicationContext(), "该账户不存在");
							} else if (userImage.getParentId() == 0 && (userImage.getUserLevel() == 1 || userImage.getUserLevel() == 2)) {
								Common.showMessage(getApplicationContext(), "对不起，不能邀请主账户" + gd + " " + sub);
							} else if ((userImage.getUserLevel() == 2 || userImage.getUserLevel() == 1) && userImage.getParentId() != 0) {
								Common.showMessage(getApplicationContext(), "对不起，该账户已存在主账户，请核对！");
							} else {
								// The add request links the found user id to the selected grade,
								// the subject (sent as teachertype) and the real name.
								String url = "http://app.campus.example/Mobile/ashx/UserHandler.ashx";
								Map<String, String> map = new HashMap<String, String>();
								map.put("xytid", "22");
								map.put("userid", String.valueOf(userImage.getId()));
								map.put("UserGrade", gd);
								map.put("teachertype", sub);
								map.put("UserReName", resnames);
								// The parentid fallback here is getUserID, whereas initView falls
								// back to getUserId2.
								if (userinfo.getUser_ParentId() != 0) {
									map.put("parentid", String.valueOf(userinfo.getUser_ParentId()));
								} else {
									map.put("parentid", String.valueOf(userinfo.getUserID()));
								}
								new DataUtil().getRspPost(url, map, new DataUtil.HttpCallBack() {

									@Override
									public void getHttpCallBack(String str) {
										// Only the exact reply "success" counts. This screen is
										// then relaunched with the same user and the current one
										// finished, so initView reloads the counts.
										if (str.equals("success")) {
											Common.showMessage(getApplicationContext(), "添加成功");
											Intent intent = new Intent(context, Admin_Activity.class).putExtra("user", userinfo);
											startActivity(intent);
											finish();
										} else {
											Common.showMessage(getApplicationContext(), "添加失败");
										}
									}
								});
							}
						}
					});
				}
			});

			break;
		// 高一
		case R.id.btn_gao1:
			// Each grade case shows its own panel, marks its button with bbutton_warning, and
			// resets the other two grade buttons to blue with their panels hidden. btn_qita is
			// left unchanged.
			line1.setVisibility(View.VISIBLE);
			btn_gao1.setBackgroundColor(getResources().getColor(R.color.bbutton_warning));
			btn_gao2.setBackgroundColor(getResources().getColor(R.color.blue));
			btn_gao3.setBackgroundColor(getResources().getColor(R.color.blue));
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);

			break;
		// 高二
		case R.id.btn_gao2:
			line2.setVisibility(View.VISIBLE);
			btn_gao2.setBackgroundColor(getResources().getColor(R.color.bbutton_warning));
			btn_gao1.setBackgroundColor(getResources().getColor(R.color.blue));
			btn_gao3.setBackgroundColor(getResources().getColor(R.color.blue));
			line1.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			break;
		// 高三
		case R.id.btn_gao3:
			line3.setVisibility(View.VISIBLE);
			btn_gao3.setBackgroundColor(getResources().getColor(R.color.bbutton_warning));
			btn_gao1.setBackgroundColor(getResources().getColor(R.color.blue));
			btn_gao2.setBackgroundColor(getResources().getColor(R.color.blue));
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			break;
		// 所有用户
		case R.id.btn_qita:
			// Empty teachertype and grade are passed in a nested Bundle under "bundle", together
			// with the user, to AdminActivity.
			Bundle bundle = new Bundle();
			bundle.putString("teachertype", "");
			bundle.putString("grade", "");
			Intent intent = new Intent(this, AdminActivity.class).putExtra("user", userinfo);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		// 审核
		case R.id.btn_shenhe:
			Intent intent2 = new Intent(this, AdminSActivity.class).putExtra("user", userinfo);
			startActivity(intent2);
			break;
		case R.id.btn_fatongzhi:
			Intent in = new Intent(this, Admin_FActivity.class).putExtra("user", userinfo);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	/**
	 * Required by View.OnClickListener; clicks on the listed ids reach Onclick through the
	 * annotation instead.
	 */
	public void onClick(View arg0) {

	}

}
