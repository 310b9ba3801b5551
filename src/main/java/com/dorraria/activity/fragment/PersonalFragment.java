/*
 * Shows a user's profile as a list of labelled rows and lets the user edit some of them through a
 * dialog. initView picks the user from either Common.userMap or the hosting activity's intent,
 * according to the "type" string in the intent's bundle. It then fills ps and attaches a MyAdapter
 * once the last row, the school, is known; for levels 0 and 1 that row comes from an HTTP
 * callback. onItemClick dispatches on the clicked row's label: some rows are refused, and others
 * open a dialog whose OK button posts the new value and, on "success", updates userinfo and
 * restarts PersonalActivity with the updated user and the same bundle. A password change takes an
 * extra hop through a worker thread and the handler field.
 */
package com.dorraria.activity.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.activity.PersonalActivity;
import com.dorraria.entity.UserImage;
import com.dorraria.entity.UserInfo;
import com.dorraria.network.RESTDao;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.ListViewUtil;
import com.dorraria.utils.ViewHolder;
import com.google.gson.Gson;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The View.OnClickListener method at the end has an empty body, so only item clicks on the list do
 * anything.
 */
public class PersonalFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{

	private ListView listview;
	/**
	 * Row model shared by initView, the adapter and onItemClick. onItemClick looks rows up by
	 * position, so this list's order is the order the adapter shows; rows are only appended here.
	 */
	final List<Persona> ps = new ArrayList<Persona>();
	private MyAdapter adapter;
	/**
	 * Mode string from the intent bundle. "1" takes the user from Common.userMap and any other
	 * value uses the "user" intent extra; "3" also hides the password row and leaves the list
	 * unclickable.
	 */
	private String type;
	private UserInfo userinfo;
	/**
	 * Kept so that each restart of PersonalActivity passes the same bundle, and with it the same
	 * type.
	 */
	private Bundle bundle;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_fragment, container, false);
		initView(view);
		return view;
	}
	public void initView(View view){
		// Needs the hosting activity's intent to carry a "bundle" extra with a "type" string;
		// without either, the calls here throw NullPointerException.
		bundle=getActivity().getIntent().getBundleExtra("bundle");
		type=bundle.getString("type");
		if(type.equals("1")){
			userinfo = Common.userMap.get("user1");
		}else{
			userinfo=(UserInfo) getActivity().getIntent().getSerializableExtra("user");
		}
		listview=(ListView) view.findViewById(R.id.personal_listview);
		// Values go through String.valueOf, so a null field shows as the text "null" instead of
		// failing.
		ps.add(new Persona(R.drawable.personal_username,"用户账号", String.valueOf(userinfo.getUserName())));
		//类型为3时不显示密码
		if(!type.equals("3")){
			ps.add(new Persona(R.drawable.personal_password,"用户密码",String.valueOf(userinfo.getUserPassword())));
		}
		// Levels 0, 1, 2 and 4 each map to one label. Any other level, such as 3, adds no type
		// row, and every later row moves up one position.
		if(userinfo.getUserLevel()==0){
			ps.add(new Persona(R.drawable.personal_userleixing,"用户类型","正式用户"));
		}else if(userinfo.getUserLevel()==1){
			ps.add(new Persona(R.drawable.personal_userleixing,"用户类型","校园通用户"));
		}else if(userinfo.getUserLevel()==2){
			ps.add(new Persona(R.drawable.personal_userleixing,"用户类型","体验用户"));
		}else if(userinfo.getUserLevel()==4){
			ps.add(new Persona(R.drawable.personal_userleixing,"用户类型","注册用户"));
		}
		ps.add(new Persona(R.drawable.personal_nickname,"用户昵称",String.valueOf(userinfo.getUserSign())));
		ps.add(new Persona(R.drawable.personal_rename,"真实姓名",String.valueOf(userinfo.getUserReName())));
		ps.add(new Persona(R.drawable.personal_iphone,"用户手机",String.valueOf(userinfo.getUserTelePhone())));
		ps.add(new Persona(R.drawable.personal_qq,"QQ号码",String.valueOf(userinfo.getUserQQ())));
		ps.add(new Persona(R.drawable.personal_jiaoshi,"隶属年级",String.valueOf(userinfo.getUserGrade())));
		ps.add(new Persona(R.drawable.personal_kemu,"教师类型",String.valueOf(userinfo.getTeachertype())));
		// Sex 1 shows as female; every other value, 0 included, shows as male.
		if(userinfo.getUserSex()==1){
			ps.add(new Persona(R.drawable.personal_sex,"性别","女"));
		}else{
			ps.add(new Persona(R.drawable.personal_sex,"性别","男"));
		}
		// Only levels 0 and 1 fetch the school from the server. The request uses the parent id
		// when the account has one, and the account's own id when the parent id is 0.
		if(userinfo.getUserLevel()==0||userinfo.getUserLevel()==1){
			String url;
			if(userinfo.getUser_ParentId()==0){
				url="http://service.example/Mobile/ashx/UserHandler.ashx?xytid=33&userid="+userinfo.getUserID();
			}else{
				url="http://service.example/Mobile/ashx/UserHandler.ashx?xytid=33&userid="+userinfo.getUser_ParentId();
			}
			// The adapter is attached inside the callback, after the school row is appended, so
			// the list stays empty until the response arrives. A reply that is not JSON or lacks
			// SalePoint_Name is caught and logged, and the list then stays empty.
			new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {
				
				public void getHttpCallBack(String response) {
					try {
						JSONObject object = new JSONObject(response);
						ps.add(new Persona(R.drawable.personal_school,"所属学校",object.getString("SalePoint_Name")));
						adapter = new MyAdapter(ps);
						listview.setAdapter(adapter);
						// Sizes the ListView to the total height of its rows after the adapter is
						// set, the same as in the other branch.
						ListViewUtil.setListViewHeightBasedOnChildren(listview);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			
		}else{
			// Other levels get an empty school row, and the adapter is attached at once.
			ps.add(new Persona(R.drawable.personal_school,"所属学校",""));
			adapter = new MyAdapter(ps);
			listview.setAdapter(adapter);
			ListViewUtil.setListViewHeightBasedOnChildren(listview);
		}
		//类型为3时列表不可点击
		if(!type.equals("3")){
			listview.setOnItemClickListener(this);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The dialog is shown before setContentView replaces its content, and the widgets are then
		// found through its window. The separately inflated view vs is only handed to setView.
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		View vs = LayoutInflater.from(getActivity()).inflate(R.layout.alertdialognamelayout, null);
		dlg.setView(vs);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialognamelayout);
		final TextView text = (TextView) window.findViewById(R.id.alert_titles);
		final TextView title = (TextView) window.findViewById(R.id.title);
		final EditText edit=(EditText) window.findViewById(R.id.edit);
		final LinearLayout line = (LinearLayout) window.findViewById(R.id.alert_lin_content);
		final EditText content=(EditText) window.findViewById(R.id.content);
		Button btnC=(Button) window.findViewById(R.id.btn_cancel);
		Button btnOk=(Button) window.findViewById(R.id.btn_noOk);
		
		// Dispatch is by the row's displayed label, so each string here must match the label added
		// in initView exactly. The account and type rows just close the dialog.
		if(ps.get(position).getName().equals("用户账号")){
			dlg.cancel();
		}
		if(ps.get(position).getName().equals("用户类型")){
			dlg.cancel();
		}
		else if(ps.get(position).getName().equals("用户昵称")){
			text.setText("修改昵称");
			title.setText("昵称");
			btnC.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			// Each editable field follows one pattern. The dialog closes, the input is trimmed and
			// posted under a single field name with a per-field action code, and only the exact
			// body "success" counts as success.
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
					String name=edit.getText().toString().trim();
					String url="http://service.example/Mobile/ashx/UserHandler.ashx?xytid=23&usertype=1&userid="+userinfo.getUserID();
					new DataUtil().getRspPost(url, Collections.singletonMap("nickname", name), new DataUtil.HttpCallBack() {
						
						public void getHttpCallBack(String response) {
							if(response.equals("success")){
								Common.showMessage(getActivity(), "修改成功");
								// On success the local copy is updated and PersonalActivity is
								// started again with it and the original bundle. This activity
								// then finishes, so the list is rebuilt from scratch rather than
								// patched.
								userinfo.setUserSign(edit.getText().toString().trim());
								Intent intent=new Intent(getActivity(), PersonalActivity.class).putExtra("user", userinfo);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								getActivity().finish();
							}else{
								Common.showMessage(getActivity(), "修改失败");
							}
						}
					});
				}
			});
		}else if(ps.get(position).getName().equals("用户手机")){
			text.setText("修改手机号码");
			title.setText("手机号码");
			btnC.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
					String name=edit.getText().toString().trim();
					String url="http://service.example/Mobile/ashx/UserHandler.ashx?xytid=31&usertype=1&userid="+userinfo.getUserID();
					new DataUtil().getRspPost(url, Collections.singletonMap("UserTelePhone", name), new DataUtil.HttpCallBack() {
						
						public void getHttpCallBack(String response) {
							if(response.equals("success")){
								Common.showMessage(getActivity(), "修改成功");
								userinfo.setUserTelePhone(edit.getText().toString().trim());
								// In mode "1" the updated user is also stored in Common.userMap
								// under "user_" plus the user name; for user name "amy" the key is
								// "user_amy".
								if(type.equals("1")){
									Common.userMap.put("user_"+userinfo.getUserName(), userinfo);
								}
								Intent intent=new Intent(getActivity(), PersonalActivity.class).putExtra("user", userinfo);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								getActivity().finish();
							}else{
								Common.showMessage(getActivity(), "修改失败");
							}
						}
					});
				}
			});
		}
		else if(ps.get(position).getName().equals("所属学校")){
			text.setText("申请加入");
			// A nonzero parent id means the account is already bound, so no application is
			// offered.
			if(userinfo.getUser_ParentId()!=0){
				Common.showMessage(getActivity(), "该账号已绑定");
				dlg.cancel();
			}else{
				// Toasts the raw level number before branching on it.
				Common.showMessage(getActivity(), String.valueOf(userinfo.getUserLevel()));
				// Only levels other than 0 and 1 may apply. This branch reveals the content field
				// for an application message, and the edit field takes the target account's user
				// name.
				if(userinfo.getUserLevel()!=0&&userinfo.getUserLevel()!=1){
					line.setVisibility(View.VISIBLE);
					title.setText("用 户 名");
					btnC.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							dlg.cancel();
						}
					});
					btnOk.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							dlg.cancel();
							String name=edit.getText().toString().trim();
							final String conts=content.getText().toString().trim();
							Map<String, String> map=new HashMap<String, String>();
							// The first request looks the target account up by user name, and its
							// JSON reply is parsed with Gson into a UserImage.
							map.put("xytid", "18");
							map.put("usertype", "1");
							map.put("username", name);
							new DataUtil().getRspPost("http://service.example/Mobile/ashx/UserHandler.ashx", map, new DataUtil.HttpCallBack() {
								
								public void getHttpCallBack(String response) {
									Gson gson = new Gson();
									UserImage userImage= gson.fromJson(response, UserImage.class);
									// A reply id of 0 means no such account. The application goes
									// out only when the target has no parent and is level 0 or 1.
									// It carries this user's id and name, the target's id as
									// ParentId, and the typed message.
									if(userImage.getId()==0){
										Common.showMessage(getActivity(), "该账户不存在");
									}else if(userImage.getParentId()==0&&(userImage.getUserLevel()==1||userImage.getUserLevel()==0)){
										Map<String, String> map=new HashMap<String, String>();
										map.put("xytid", "24");
										map.put("action", "1");
										map.put("UserId", String.valueOf(userinfo.getUserID()));
										map.put("ParentId", String.valueOf(userImage.getId()));
										map.put("UserName", String.valueOf(userinfo.getUserName()));
										map.put("ApplyContent", conts);
										new DataUtil().getRspPost("http://service.example/Mobile/ashx/UserHandler.ashx", map, new DataUtil.HttpCallBack() {
											
											public void getHttpCallBack(String response) {
												if(response.equals("success")){
													Common.showMessage(getActivity(), "申请成功，等待管理员审核...");
												}else{
													Common.showMessage(getActivity(), "申请失败，等待管理员审核...");
												}
												
											}
										});
									}else{
										Common.showMessage(getActivity(), "对不起，请核对后再次申请！");
									}
									
								}
							});
						}
					});
				}else{
					Common.showMessage(getActivity(), "主账户不能申请");
					dlg.cancel();
				}
			}
		}
		else if(ps.get(position).getName().equals("真实姓名")){
			text.setText("修改真实姓名");
			title.setText("姓名：");
			btnC.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
					String name=edit.getText().toString().trim();
					String url="http://service.example/Mobile/ashx/UserHandler.ashx?xytid=27&usertype=1&userid="+userinfo.getUserID();
					new DataUtil().getRspPost(url, Collections.singletonMap("UserReName", name), new DataUtil.HttpCallBack() {
						
						public void getHttpCallBack(String response) {
							if(response.equals("success")){
								Common.showMessage(getActivity(), "修改成功");
								userinfo.setUserReName(edit.getText().toString().trim());
								Intent intent=new Intent(getActivity(), PersonalActivity.class).putExtra("user", userinfo);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								getActivity().finish();
							}else{
								Common.showMessage(getActivity(), "修改失败");
							}
						}
					});
				}
			});
		}else if(ps.get(position).getName().equals("QQ号码")){
			text.setText("修改QQ号码");
			title.setText("号码：");
			btnC.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
					String name=edit.getText().toString().trim();
					String url="http://service.example/Mobile/ashx/UserHandler.ashx?xytid=29&usertype=1&userid="+userinfo.getUserID();
					new DataUtil().getRspPost(url, Collections.singletonMap("UserQQ", name), new DataUtil.HttpCallBack() {
						
						public void getHttpCallBack(String response) {
							if(response.equals("success")){
								Common.showMessage(getActivity(), "修改成功");
								userinfo.setUserQQ(edit.getText().toString().trim());
								Intent intent=new Intent(getActivity(), PersonalActivity.class).putExtra("user", userinfo);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								getActivity().finish();
							}else{
								Common.showMessage(getActivity(), "修改失败");
							}
						}
					});
				}
			});
		}else if(ps.get(position).getName().equals("隶属年级")){
			// Grade and teacher type are read-only here: the dialog closes and a message tells the
			// user to contact an administrator.
			dlg.cancel();
			Common.showMessage(getActivity(), "您无权修改，亲联系管理员！");
		}else if(ps.get(position).getName().equals("教师类型")){
			dlg.cancel();
			Common.showMessage(getActivity(), "您无权修改，亲联系管理员！");
		}else if(ps.get(position).getName().equals("性别")){
			text.setText("性别更改");
			title.setText("性别");
			btnC.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
					String name=edit.getText().toString().trim();
					String url="http://service.example/Mobile/ashx/UserHandler.ashx?xytid=23&usertype=1&userid="+userinfo.getUserID();
					new DataUtil().getRspPost(url, Collections.singletonMap("sex", name), new DataUtil.HttpCallBack() {
						
						public void getHttpCallBack(String response) {
							if(response.equals("success")){
								Common.showMessage(getActivity(), "修改成功");
								// The input is parsed with Integer.parseInt only after the server
								// has accepted it, so a non-numeric entry throws
								// NumberFormatException at this point. Per initView, 1 displays as
								// female.
								userinfo.setUserSex(Integer.parseInt(edit.getText().toString().trim()));
								Intent intent=new Intent(getActivity(), PersonalActivity.class).putExtra("user", userinfo);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								getActivity().finish();
							}else{
								Common.showMessage(getActivity(), "修改失败");
							}
						}
					});
				}
			});
		}
		else if(ps.get(position).getName().equals("用户密码")){
			text.setText("修改密码");
			title.setText("新密码：");
			btnC.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dlg.cancel();
					String name=edit.getText().toString().trim();
					String url="http://service.example/Mobile/ashx/UserHandler.ashx?xytid=30&usertype=1&userid="+userinfo.getUserID();
					new DataUtil().getRspPost(url, Collections.singletonMap("TruePassWord", name), new DataUtil.HttpCallBack() {
						
						public void getHttpCallBack(String response) {
							if(response.equals("success")){
								// After the server accepts the new password, RESTDao.updateUserpwd
								// runs on a new thread. Its result comes back through handler, so
								// the UI is touched only on the handler's thread.
								new Thread(){
									public void run() {
										Log.v("username"+userinfo.getUserName(), "updating password");
										String result = RESTDao.updateUserpwd(userinfo.getUserName(),edit.getText().toString().trim());
										Message msg=Message.obtain();
										// Both outcomes use what 1. Failure is marked by an empty
										// obj, and success by the new password, ";;" and the
										// result, for example "abc123;;200".
										if(!result.equals("200")){
											msg.what=1;
											msg.obj="";
										}else{
											msg.what=1;
											msg.obj=edit.getText().toString().trim()+";;"+result;
										}
										handler.sendMessage(msg);
									};
								}.start();
							}else{
								Common.showMessage(getActivity(), "修改失败");
							}
						}
					});
				}
			});
		}
	}
	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that constructs the fragment.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				String result =(String) msg.obj;
				if(!result.equals("")){
					Common.showMessage(getActivity(), "修改成功");
					// Splitting "abc123;;200" on ";;" gives "abc123" at index 0, which becomes the
					// stored password before PersonalActivity restarts.
					userinfo.setUserPassword(result.split(";;")[0]);
					Intent intent=new Intent(getActivity(), PersonalActivity.class).putExtra("user", userinfo);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					getActivity().finish();
				}else{
					Common.showMessage(getActivity(), "修改失败");
				}
			}
		};
	};

	/**
	 * Adapter over the row list it is given; getItemId returns the position itself.
	 */
	public class MyAdapter extends BaseAdapter{
		public List<Persona> ps;
		public MyAdapter(List<Persona> ps){
			this.ps=ps;
		}
		@Override
		public int getCount() {
			return ps.size();
		}

		@Override
		public Object getItem(int position) {
			return ps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row widgets are filled only when a new row view is inflated; a recycled convertView
			// is returned as it is.
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.personal_listview, null);
				ImageView img=ViewHolder.get(convertView, R.id.personal_list_img);
				TextView name=ViewHolder.get(convertView, R.id.personal_list_name);
				TextView value=ViewHolder.get(convertView, R.id.personal_list_value);
				img.setImageResource(ps.get(position).getImageid());
				name.setText(ps.get(position).getName());
				value.setText(ps.get(position).getValue());
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holder for one row: a drawable resource id, the label used both for display and for click
	 * dispatch, and the value text.
	 */
	public class Persona{
		private int imageid;
		private String name;
		private String value;
		public int getImageid() {
			return imageid;
		}
		public void setImageid(int imageid) {
			this.imageid = imageid;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public Persona(int imageid, String name, String value) {
			super();
			this.imageid = imageid;
			this.name = name;
			this.value = value;
		}
	}
	@Override
	public void onClick(View v) {
		
	}
}
