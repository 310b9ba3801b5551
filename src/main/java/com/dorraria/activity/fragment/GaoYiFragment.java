/*
 * Shows nine subject tiles for one fixed grade, each with a label and a count fetched from the
 * server, and opens AdminActivity for the tapped subject. onCreateView inflates the layout and
 * calls initView, which binds every button and text view and reads the "user" extra into userinfo.
 * Only after that does initView2 build nine query URLs from that user and fire one GET per
 * subject. Each response is written into its subject's views from its own callback, so the nine
 * counts fill in independently, and onClick passes the grade, the subject and the same UserInfo on
 * to AdminActivity.
 */
package com.dorraria.activity.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorraria.activity.AdminActivity;
import com.dorraria.entity.UserInfo;
import com.dorraria.utils.DataUtil;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnotec.dorraria.R;

public class GaoYiFragment extends Fragment implements View.OnClickListener {

	/**
	 * initView assigns these three fields again with findViewById, so they hold whatever that
	 * lookup returns.
	 */
	@ViewInject(R.id.btn_yuwen)
	private ImageButton btn_yuwen;
	@ViewInject(R.id.btn_shuxue)
	private ImageButton btn_shuxue;
	@ViewInject(R.id.btn_yingyu)
	private ImageButton btn_yingyu;

	private ImageButton btn_lishi;
	private ImageButton btn_zhengzhi;
	private ImageButton btn_dili;
	private ImageButton btn_shengwu;
	private ImageButton btn_huaxue;
	private ImageButton btn_wuli;

	private TextView text_yuwen;
	private TextView text_shuxue;
	private TextView text_yingyu;
	private TextView text_lishi;
	private TextView text_zhengzhi;
	private TextView text_dili;
	private TextView text_shengwu;
	private TextView text_huaxue;
	private TextView text_wuli;
	
	
	
	private TextView count_yuwen;
	private TextView count_shuxue;
	private TextView count_yingyu;
	private TextView count_lishi;
	private TextView count_zhengzhi;
	private TextView count_dili;
	private TextView count_shengwu;
	private TextView count_huaxue;
	private TextView count_wuli;
	
	/**
	 * Taken from the host activity's intent; initView2 reads it to choose the id sent in each
	 * query, and onClick forwards it unchanged.
	 */
	private UserInfo userinfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the container only supplies layout params; the fragment
		// framework adds the returned view itself.
		View view = inflater.inflate(R.layout.subject_fragment, container,
				false);
		// initView must run first: it sets userinfo, which initView2 dereferences, and it assigns
		// the text views that the callbacks write into.
		initView(view);
		initView2(view);
		return view;
	}

	public void initView(View view) {

		// If the activity was started without a "user" extra, userinfo stays null and initView2
		// fails on its first getter call.
		userinfo=(UserInfo) getActivity().getIntent().getSerializableExtra("user");
		btn_yuwen = (ImageButton) view.findViewById(R.id.btn_yuwen);
		btn_shuxue = (ImageButton) view.findViewById(R.id.btn_shuxue);
		btn_yingyu = (ImageButton) view.findViewById(R.id.btn_yingyu);
		btn_lishi = (ImageButton) view.findViewById(R.id.btn_lishi);
		btn_zhengzhi = (ImageButton) view.findViewById(R.id.btn_zhengzhi);
		btn_dili = (ImageButton) view.findViewById(R.id.btn_dili);
		btn_shengwu = (ImageButton) view.findViewById(R.id.btn_shengwu);
		btn_huaxue = (ImageButton) view.findViewById(R.id.btn_huaxue);
		btn_wuli = (ImageButton) view.findViewById(R.id.btn_wuli);

		text_yuwen = (TextView) view.findViewById(R.id.text_yuwen);
		text_shuxue = (TextView) view.findViewById(R.id.text_shuxue);
		text_yingyu = (TextView) view.findViewById(R.id.text_yingyu);
		text_lishi = (TextView) view.findViewById(R.id.text_lishi);
		text_zhengzhi = (TextView) view.findViewById(R.id.text_zhengzhi);
		text_dili = (TextView) view.findViewById(R.id.text_dili);
		text_shengwu = (TextView) view.findViewById(R.id.text_shengwu);
		text_huaxue = (TextView) view.findViewById(R.id.text_huaxue);
		text_wuli = (TextView) view.findViewById(R.id.text_wuli);

		count_yuwen = (TextView) view.findViewById(R.id.count_yuwen);
		count_shuxue = (TextView) view.findViewById(R.id.count_shuxue);
		count_yingyu = (TextView) view.findViewById(R.id.count_yingyu);
		count_lishi = (TextView) view.findViewById(R.id.count_lishi);
		count_zhengzhi = (TextView) view.findViewById(R.id.count_zhengzhi);
		count_dili = (TextView) view.findViewById(R.id.count_dili);
		count_shengwu = (TextView) view.findViewById(R.id.count_shengwu);
		count_huaxue = (TextView) view.findViewById(R.id.count_huaxue);
		count_wuli = (TextView) view.findViewById(R.id.count_wuli);
		
		// All nine buttons share this fragment as their listener; onClick tells them apart by view
		// id.
		btn_yuwen.setOnClickListener(this);
		btn_shuxue.setOnClickListener(this);
		btn_yingyu.setOnClickListener(this);
		btn_zhengzhi.setOnClickListener(this);
		btn_dili.setOnClickListener(this);
		btn_lishi.setOnClickListener(this);
		btn_shengwu.setOnClickListener(this);
		btn_wuli.setOnClickListener(this);
		btn_huaxue.setOnClickListener(this);
	}
	public void initView2(View view){
		String url1;
		String url2;
		String url3;
		String url4;
		String url5;
		String url6;
		String url7;
		String url8;
		String url9;
		// Top-level accounts (no parent) query with their own id
		if(userinfo.getUser_ParentId()==0){
			// The nine URLs differ only in teachertype, while grade and xytid stay fixed; for
			// example, a user with parent id 0 and getUserId2() of 15 sends userParentId=15.
			url1 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUserId2()+ "&UserGrade=高一年级&teachertype=语文";
			url2 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUserId2()+ "&UserGrade=高一年级&teachertype=数学";
			url3 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUserId2()+ "&UserGrade=高一年级&teachertype=英语";
			url4 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUserId2()+ "&UserGrade=高一年级&teachertype=历史";
			url5 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUserId2()+ "&UserGrade=高一年级&teachertype=政治";
			url6 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUserId2()+ "&UserGrade=高一年级&teachertype=地理";
			url7="http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUserId2()+ "&UserGrade=高一年级&teachertype=生物";
			url8="http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUserId2()+ "&UserGrade=高一年级&teachertype=物理";
			url9="http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUserId2()+ "&UserGrade=高一年级&teachertype=化学";
		}else{
			// A user with a nonzero parent id sends that parent id instead, so parent id 7 gives
			// userParentId=7 whatever the user's own id is.
			url1 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUser_ParentId()+ "&UserGrade=高一年级&teachertype=语文";
			url2 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUser_ParentId()+ "&UserGrade=高一年级&teachertype=数学";
			url3 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUser_ParentId()+ "&UserGrade=高一年级&teachertype=英语";
			url4 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUser_ParentId()+ "&UserGrade=高一年级&teachertype=历史";
			url5 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUser_ParentId()+ "&UserGrade=高一年级&teachertype=政治";
			url6 = "http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUser_ParentId()+ "&UserGrade=高一年级&teachertype=地理";
			url7="http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUser_ParentId()+ "&UserGrade=高一年级&teachertype=生物";
			url8="http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUser_ParentId()+ "&UserGrade=高一年级&teachertype=物理";
			url9="http://school.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId="
					+userinfo.getUser_ParentId()+ "&UserGrade=高一年级&teachertype=化学";
		}
		
		// Each request gets its own DataUtil instance and callback; the callback sets the subject
		// label and puts the raw response string into the matching count view.
		new DataUtil().getRspGet(url1, new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				text_yuwen.setText("语文");
				count_yuwen.setText(result);
			}
		});
		new DataUtil().getRspGet(url2, new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				text_shuxue.setText("数学");
				count_shuxue.setText(result);
			}
		});
		new DataUtil().getRspGet(url3, new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				text_yingyu.setText("英语");
				count_yingyu.setText(result);
			}
		});
		new DataUtil().getRspGet(url4, new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				text_lishi.setText("历史");
				count_lishi.setText(result);
			}
		});
		new DataUtil().getRspGet(url5, new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				text_zhengzhi.setText("政治");
				count_zhengzhi.setText(result);
			}
		});
		new DataUtil().getRspGet(url6, new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				// This label, like those for url8 and url9, also embeds the response, so a result
				// of 12 shows as 地理(12); the other six labels show only the bare name.
				text_dili.setText("地理("+result+")");
				count_dili.setText(result);
			}
		});
		new DataUtil().getRspGet(url7, new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				text_shengwu.setText("生物");
				count_shengwu.setText(result);
			}
		});
		new DataUtil().getRspGet(url8, new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				text_wuli.setText("物理("+result+")");
				count_wuli.setText(result);
			}
		});
		new DataUtil().getRspGet(url9, new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				text_huaxue.setText("化学("+result+")");
				count_huaxue.setText(result);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// A new bundle is made on every click to carry grade and teachertype; it is sent as the
		// "bundle" extra.
		Bundle bundle = new Bundle();
		Intent intent= new Intent(getActivity(), AdminActivity.class);
		// Every case sets the same grade and differs only in teachertype, which matches the value
		// that button's count query used.
		switch (v.getId()) {
		case R.id.btn_yuwen:
			bundle.putString("grade", "高一年级");
			bundle.putString("teachertype", "语文");
			break;
		case R.id.btn_shuxue:
			bundle.putString("grade", "高一年级");
			bundle.putString("teachertype", "数学");
			break;
		case R.id.btn_yingyu:
			bundle.putString("grade", "高一年级");
			bundle.putString("teachertype", "英语");
			break;
		case R.id.btn_shengwu:
			bundle.putString("grade", "高一年级");
			bundle.putString("teachertype", "生物");
			break;
		case R.id.btn_huaxue:
			bundle.putString("grade", "高一年级");
			bundle.putString("teachertype", "化学");
			break;
		case R.id.btn_wuli:
			bundle.putString("grade", "高一年级");
			bundle.putString("teachertype", "物理");
			break;
		case R.id.btn_zhengzhi:
			bundle.putString("grade", "高一年级");
			bundle.putString("teachertype", "政治");
			break;
		case R.id.btn_dili:
			bundle.putString("grade", "高一年级");
			bundle.putString("teachertype", "地理");
			break;
		case R.id.btn_lishi:
			bundle.putString("grade", "高一年级");
			bundle.putString("teachertype", "历史");
			break;
		// An id not listed leaves the bundle empty, and the activity is still started with it.
		default:
			break;
		}
		intent.putExtra("bundle", bundle);
		// The UserInfo received from the host is forwarded as the "user" extra, under the same key
		// initView reads it from.
		intent.putExtra("user", userinfo);
		startActivity(intent);
		
	}

}
