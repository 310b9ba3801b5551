/*
 * Lists the applications pending under the current user and lets that user approve or reject each
 * one. initView posts a query keyed by the user's second id, Gson turns the JSON reply into Shenhe
 * rows, and MyAdapter shows them in the list. Approving opens a dialog for grade, subject and a
 * name, then chains three posts: an account lookup, an update of the applicant, and a status
 * change of the application. Rejecting sends only the status change. After a successful approve or
 * reject, the activity starts a new screen with the same user and finishes itself.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorraria.entity.UserImage;
import com.dorraria.entity.UserInfo;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminSActivity extends Activity {
	/**
	 * Arrives as the "user" extra. It supplies the parentid of the list query and is passed on in
	 * every intent this screen starts.
	 */
	private UserInfo userinfo;
	/**
	 * The activity itself, kept so the adapter and the anonymous callbacks can inflate views and
	 * build dialogs and intents.
	 */
	private Context context;
	@ViewInject(R.id.admin_list)
	private ListView listview;
	@ViewInject(R.id.admin_menubtn)
	private ImageView admin_menubtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.administratorlayout);
		userinfo = (UserInfo) this.getIntent().getSerializableExtra("user");
		context = this;
		// Fills the ViewInject fields, so it must follow setContentView and precede initView,
		// whose callback sets the adapter on listview.
		ViewUtils.inject(this);
		initView();

	}

	public void initView() {

		// Query with xytid 24, action 3 and querytype 1 for the applications whose parent is this
		// user's second id.
		String url = "http://app.example/Mobile/ashx/UserHandler.ashx";
		Map<String, String> map = new HashMap<>();
		map.put("xytid", "24");
		map.put("action", "3");
		map.put("querytype", "1");
		map.put("parentid", String.valueOf(userinfo.getUserId2()));
		// The callback gets the raw reply body as a string; the adapter is built only then, so the
		// list stays empty until the reply arrives.
		new DataUtil().getRspPost(url, map, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(String value) {
				// The reply must be a JSON array whose object keys match the Shenhe field names
				// exactly, such as ChildApplyId and UserName. The TypeToken keeps the element
				// type, which a plain List class would lose.
				Gson gson = new Gson();
				List<Shenhe> shenhes = gson.fromJson(value,
						new TypeToken<List<Shenhe>>() {
						}.getType());
				MyAdapter adapter = new MyAdapter(shenhes, context);
				listview.setAdapter(adapter);

			}
		});

	}

	/**
	 * Row adapter over the fetched list. The list is held as given and never changed here, and
	 * item ids are just positions.
	 */
	class MyAdapter extends BaseAdapter {
		private List<Shenhe> shenhes;
		private Context context;

		public MyAdapter(List<Shenhe> shenhes, Context context) {
			this.shenhes = shenhes;
			this.context = context;
		}

		@Override
		public int getCount() {
			return shenhes.size();
		}

		@Override
		public Object getItem(int position) {
			return shenhes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are reused, so the view lookups, texts and listeners below run again on each
			// bind. This way a reused row never keeps the position of its earlier item.
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.admin_shenhe, null);
			}

			TextView admin_shenhe_content = (TextView) ViewHolder.get(
					convertView, R.id.admin_shenhe_content);
			final TextView admin_shenhe_name = (TextView) ViewHolder.get(
					convertView, R.id.admin_shenhe_name);
			TextView data1 = (TextView) ViewHolder.get(convertView, R.id.data1);
			TextView data2 = (TextView) ViewHolder.get(convertView, R.id.data2);
			ImageView admin_shenhe_delete = (ImageView) ViewHolder.get(
					convertView, R.id.admin_shenhe_delete);
			ImageView admin_shenhe_ok = (ImageView) ViewHolder.get(
					convertView, R.id.admin_shenhe_ok);

			admin_shenhe_content.setText(shenhes.get(position)
					.getApplyContent());
			admin_shenhe_name.setText("用户名：      "
					+ shenhes.get(position).getUserName());
			// ApplyDate is cut at its first space, and the part before the space is split on its
			// last hyphen. For "A-B-C rest", data1 shows "A-B" and data2 shows "C".
			data1.setText(date1s(shenhes.get(position).getApplyDate()
					.split(" ")[0]));
			data2.setText(date2s(shenhes.get(position).getApplyDate()
					.split(" ")[0]));

			admin_shenhe_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The dialog is shown before its window content is replaced by the layout. The
					// title, the sections, the spinners, the text field and both buttons are then
					// found in that window content.
					final AlertDialog dlg = new AlertDialog.Builder(context)
							.create();
					getLayoutInflater();
					View vs = LayoutInflater.from(context).inflate(
							R.layout.alertdialognamelayout, null);
					dlg.setView(vs);
					dlg.show();
					Window window = dlg.getWindow();
					window.setContentView(R.layout.alertdialognamelayout);
					((TextView) window.findViewById(R.id.alert_titles))
							.setText("审核人员");
					((LinearLayout) window.findViewById(R.id.alert_lin_kemu))
							.setVisibility(View.VISIBLE);
					((LinearLayout) window.findViewById(R.id.alert_lin_resname))
							.setVisibility(View.VISIBLE);
					((LinearLayout) window.findViewById(R.id.alert_lin_name))
							.setVisibility(View.GONE);

					final Spinner grade = (Spinner) window
							.findViewById(R.id.nianji);
					final Spinner subject = (Spinner) window
							.findViewById(R.id.kemu);
					final EditText resname = (EditText) window
							.findViewById(R.id.resname);
					admin_shenhe_name.getText().toString().trim();

					Button btnC = (Button) window.findViewById(R.id.btn_cancel);
					Button btnOk = (Button) window.findViewById(R.id.btn_noOk);
					

					// Cancel only closes the dialog and sends nothing.
					btnC.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.cancel();

						}
					});

					btnOk.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog closes at once, but grade, subject and resname stay
							// captured, so their values are read later inside the lookup callback.
							dlg.cancel();
							// 先判断该用户是否存在
							String url = "http://app.example/Mobile/ashx/UserHandler.ashx";
							Map<String, String> map = new HashMap<>();
							// Account lookup by the applicant's user name (xytid 18, usertype 1);
							// the reply is parsed as one UserImage.
							map.put("xytid", "18");
							map.put("usertype", "1");
							map.put("username", shenhes.get(position)
									.getUserName());

							new DataUtil().getRspPost(url, map,
									new DataUtil.HttpCallBack() {

										@Override
										public void getHttpCallBack(String value) {
											String gd = grade.getSelectedItem()
													.toString().trim();
											String sub = subject
													.getSelectedItem()
													.toString().trim();
											String resnames = resname.getText()
													.toString().trim();
											Gson gson = new Gson();

											UserImage userImage1 = gson
													.fromJson(value,
															UserImage.class);
											// Three cases stop the approval with a message: id 0
											// means no account, level 1 or 2 with parent id 0, and
											// level 1 or 2 with a nonzero parent id. So any
											// account at level 1 or 2 stops here, and only a
											// nonzero id at another level reaches the update. For
											// example, level 3 with parent 5 goes on, while level
											// 2 with parent 0 takes the second branch, whose
											// message also carries the chosen grade and subject.
											if (userImage1.getId() == 0) {

												Common.showMessage(
														getApplicationContext(),
														"该账户不存在");
											} else if (userImage1
													.getParentId() == 0
													&& (userImage1
															.getUserLevel() == 1 || userImage1
															.getUserLevel() == 2)) {

												Common.showMessage(
														getApplicationContext(),
														"对不起，不能邀请主账户"
																+ gd + " " + sub);
											} else if ((userImage1
													.getUserLevel() == 2 || userImage1
													.getUserLevel() == 1)
													&& userImage1.getParentId() != 0) {

												Common.showMessage(
														getApplicationContext(),
														"对不起，该账户已存在主账户，请核对！");
											} else {

												String url = "http://app.example/Mobile/ashx/UserHandler.ashx";
												Map<String, String> map = new HashMap<>();
												// Update request (xytid 22) carrying the applicant's
												// user id, the chosen grade, subject and name, and
												// the application's parent id.
												map.put("xytid", "22");
												map.put("userid",
														String.valueOf(shenhes
																.get(position)
																.getUserId()));
												map.put("UserGrade", gd);
												map.put("teachertype", sub);
												map.put("UserReName", resnames);
												map.put("parentid", String
														.valueOf(shenhes
																.get(position)
																.getParentId()));

												new DataUtil().getRspPost(url,
														map,
														new DataUtil.HttpCallBack() {

															@Override
															public void getHttpCallBack(
																	String value1) {

																// Only the exact reply "success" goes on. Any other
																// reply, including a differently cased one, shows
																// the failure message and leaves the application
																// status unchanged.
																if (value1
																		.equals("success")) {
																	String url = "http://app.example/Mobile/ashx/UserHandler.ashx";
																	Map<String, String> map = new HashMap<>();
																	// Marks the application with status 1 through the
																	// same xytid 24 used by the list query, here with
																	// action 2.
																	map.put("xytid",
																			"24");
																	map.put("action",
																			"2");
																	map.put("ChildApplyId",
																			String.valueOf(shenhes
																					.get(position)
																					.getChildApplyId()));
																	map.put("status",
																			"1");

																	new DataUtil()
																			.getRspPost(
																					url,
																					map,
																					new DataUtil.HttpCallBack() {

																						@Override
																						public void getHttpCallBack(
																								String value2) {
																							if (value2
																									.equals("success")) {
																								Common.showMessage(
																										getApplicationContext(),
																										"添加成功");
																								// A new instance of this screen is started with the
																								// same user and this one is finished, so the list is
																								// fetched again. The reject path goes to
																								// Admin_Activity instead.
																								Intent i = new Intent(
																										context,
																										AdminSActivity.class)
																										.putExtra(
																												"user",
																												userinfo);

																								startActivity(i);
																								finish();
																							} else {
																								Common.showMessage(
																										getApplicationContext(),
																										"添加失败");
																							}
																						}
																					});

																} else {
																	Common.showMessage(
																			getApplicationContext(),
																			"添加失败");

																}
															}
														});

											}

										}
									});

						}
					});

				}
			});

			// Rejection sends only the status change, with status 2, and needs no account lookup
			// or dialog.
			admin_shenhe_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 拒绝申请，回复状态，已拒绝
					String url = "http://app.example/Mobile/ashx/UserHandler.ashx";
					Map<String, String> map = new HashMap<>();
					map.put("xytid", "24");
					map.put("action", "2");
					map.put("ChildApplyId",
							String.valueOf(shenhes.get(position)
									.getChildApplyId()));
					map.put("status", "2");

					new DataUtil().getRspPost(url, map, new DataUtil.HttpCallBack() {

						@Override
						public void getHttpCallBack(String value) {
							if (value.equals("success")) {

								Common.showMessage(getApplicationContext(),
										"成功拒绝了他的请求");
								Intent i = new Intent(context,
										Admin_Activity.class).putExtra("user",
										userinfo);

								startActivity(i);
								finish();

							} else {
								Common.showMessage(getApplicationContext(),
										"拒绝失败");
							}
						}
					});

				}
			});

			return convertView;
		}

		/**
		 * Returns everything before the last hyphen. With no hyphen, lastIndexOf gives -1 and
		 * substring throws StringIndexOutOfBoundsException.
		 */
		public String date1s(String date) {
			int i = date.lastIndexOf("-");

			return date.substring(0, i);

		}

		/**
		 * Returns everything after the last hyphen. With no hyphen, the index -1 + 1 is 0 and the
		 * whole string comes back.
		 */
		public String date2s(String date) {
			int i = date.lastIndexOf("-");

			return date.substring(i + 1, date.length());

		}

	}

	/**
	 * Bound by xUtils to the menu button; it only finishes this activity.
	 */
	@OnClick(R.id.admin_menubtn)
	public void Onclicks(View v) {

		finish();

	}

	/**
	 * One application row as parsed by Gson, which sets fields by name from the JSON keys.
	 * ExampleStatus is stored but not displayed.
	 */
	public class Shenhe {

		private int ChildApplyId;
		private int UserId;
		private int ParentId;
		private String ApplyDate;
		private String ApplyContent;
		private String ExampleStatus;
		private String UserName;

		public String getUserName() {
			return UserName;
		}

		public void setUserName(String userName) {
			UserName = userName;
		}

		public int getChildApplyId() {
			return ChildApplyId;
		}

		public void setChildApplyId(int childApplyId) {
			ChildApplyId = childApplyId;
		}

		public int getUserId() {
			return UserId;
		}

		public void setUserId(int userId) {
			UserId = userId;
		}

		public int getParentId() {
			return ParentId;
		}

		public void setParentId(int parentId) {
			ParentId = parentId;
		}

		public String getApplyDate() {
			return ApplyDate;
		}

		public void setApplyDate(String applyDate) {
			ApplyDate = applyDate;
		}

		public String getApplyContent() {
			return ApplyContent;
		}

		public void setApplyContent(String applyContent) {
			ApplyContent = applyContent;
		}

		public String getExampleStatus() {
			return ExampleStatus;
		}

		public void setExampleStatus(String exampleStatus) {
			ExampleStatus = exampleStatus;
		}

		/**
		 * Sets every field except UserName, which only the setter or JSON parsing fills.
		 */
		public Shenhe(int childApplyId, int userId, int parentId,
				String applyDate, String applyContent, String exampleStatus) {

			ChildApplyId = childApplyId;
			UserId = userId;
			ParentId = parentId;
			ApplyDate = applyDate;
			ApplyContent = applyContent;
			ExampleStatus = exampleStatus;
		}

	}

}
