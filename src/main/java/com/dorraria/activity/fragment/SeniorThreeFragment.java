/*
 * Shows one fixed grade as a grid of nine subject buttons, each with a label and a count, fills
 * the counts from nine HTTP GET requests, and opens an admin screen when a button is tapped.
 * onCreateView inflates the layout and calls initView, which reads the user from the host
 * activity's intent and binds every view. It then calls initView2, which builds the request URLs
 * from that user and starts the requests. Each request's callback writes only its own subject's
 * label and count, so replies may arrive in any order. A tap hands the grade, the tapped subject
 * and the same user object to AdminActivity.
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
import com.solnotec.dorraria.R;

/**
 * The fragment is itself the click listener for all nine buttons, so onClick tells them apart by
 * view id.
 */
public class SeniorThreeFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Read in initView from the host activity's "user" extra, used by initView2 to build URLs, and
	 * passed on unchanged by onClick.
	 */
	private UserInfo userinfo;
	/**
	 * Each of the three field groups lists the same nine subjects in the same order, so one
	 * subject's button, label and count share a name suffix.
	 */
	private ImageButton btn_yuwen, btn_shuxue, btn_yingyu, btn_lishi,
			btn_zhengzhi, btn_dili, btn_shengwu, btn_huaxue, btn_wuli;
	private TextView text_yuwen, text_shuxue, text_yingyu, text_lishi,
			text_zhengzhi, text_dili, text_shengwu, text_huaxue, text_wuli;
	/**
	 * These hold the raw response text from each request as it arrives; nothing here parses or
	 * formats it as a number.
	 */
	private TextView count_yuwen, count_shuxue, count_yingyu, count_lishi,
			count_zhengzhi, count_dili, count_shengwu, count_huaxue,
			count_wuli;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.subject_fragment, container,
				false);
		// initView must run before initView2, because it assigns userinfo and the label and count
		// views that the request callbacks write into.
		initView(view);
		initView2(view);
		return view;
	}
	
	public void initView(View view)
	{
		// The user comes from the host activity's intent, not from fragment arguments, which
		// relies on getActivity() being attached, as it is during onCreateView.
		userinfo = (UserInfo) getActivity().getIntent().getSerializableExtra(
				"user");
		//控件
		btn_yuwen = (ImageButton) view.findViewById(R.id.btn_yuwen);
		btn_shuxue = (ImageButton) view.findViewById(R.id.btn_shuxue);
		btn_yingyu = (ImageButton) view.findViewById(R.id.btn_yingyu);
		btn_lishi = (ImageButton) view.findViewById(R.id.btn_lishi);
		btn_zhengzhi = (ImageButton) view.findViewById(R.id.btn_zhengzhi);
		btn_dili = (ImageButton) view.findViewById(R.id.btn_dili);
		btn_shengwu = (ImageButton) view.findViewById(R.id.btn_shengwu);
		btn_huaxue = (ImageButton) view.findViewById(R.id.btn_huaxue);
		btn_wuli = (ImageButton) view.findViewById(R.id.btn_wuli);
		//字
		text_yuwen = (TextView) view.findViewById(R.id.text_yuwen);
		text_shuxue = (TextView) view.findViewById(R.id.text_shuxue);
		text_yingyu = (TextView) view.findViewById(R.id.text_yingyu);
		text_lishi = (TextView) view.findViewById(R.id.text_lishi);
		text_zhengzhi = (TextView) view.findViewById(R.id.text_zhengzhi);
		text_dili = (TextView) view.findViewById(R.id.text_dili);
		text_shengwu = (TextView) view.findViewById(R.id.text_shengwu);
		text_huaxue = (TextView) view.findViewById(R.id.text_huaxue);
		text_wuli = (TextView) view.findViewById(R.id.text_wuli);
		//数字
		count_yuwen = (TextView) view.findViewById(R.id.count_yuwen);
		count_shuxue = (TextView) view.findViewById(R.id.count_shuxue);
		count_yingyu = (TextView) view.findViewById(R.id.count_yingyu);
		count_lishi = (TextView) view.findViewById(R.id.count_lishi);
		count_zhengzhi = (TextView) view.findViewById(R.id.count_zhengzhi);
		count_dili = (TextView) view.findViewById(R.id.count_dili);
		count_shengwu = (TextView) view.findViewById(R.id.count_shengwu);
		count_huaxue = (TextView) view.findViewById(R.id.count_huaxue);
		count_wuli = (TextView) view.findViewById(R.id.count_wuli);
		
		// The registration order differs from the field order, but each button is registered once;
		// a button left out here would still show its count but never open AdminActivity.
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
	
	public void initView2(View view)
	{
		String strYW,strSX,strYY,strLS,strZZ,strDL,strSW,strWL,strHX;
		// A zero parent id sends the user's own getUserId2 value as userParentId; otherwise the
		// parent id is sent. For example, parent id 0 with getUserId2 of 42 gives userParentId=42,
		// while parent id 7 gives userParentId=7 whatever getUserId2 holds.
		if (userinfo.getUser_ParentId() == 0)
		{
			// The URLs differ only in the teachertype value, while the grade and xytid stay fixed.
			// Changing this fragment's grade means editing all eighteen strings here plus the nine
			// cases in onClick.
			strYW = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUserId2()
					+ "&UserGrade=高三年级" + "&teachertype=语文";
			strSX = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUserId2()
					+ "&UserGrade=高三年级" + "&teachertype=数学";
			strYY = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUserId2()
					+ "&UserGrade=高三年级" + "&teachertype=英语";
			strLS = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUserId2()
					+ "&UserGrade=高三年级" + "&teachertype=历史";
			strZZ = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUserId2()
					+ "&UserGrade=高三年级" + "&teachertype=政治";
			strDL = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUserId2()
					+ "&UserGrade=高三年级" + "&teachertype=地理";
			strSW = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUserId2()
					+ "&UserGrade=高三年级" + "&teachertype=生物";
			strWL = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUserId2()
					+ "&UserGrade=高三年级" + "&teachertype=物理";
			strHX = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUserId2()
					+ "&UserGrade=高三年级" + "&teachertype=化学";
		}
		else
		{
			strYW = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUser_ParentId()
					+ "&UserGrade=高三年级" + "&teachertype=语文";
			strSX = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUser_ParentId()
					+ "&UserGrade=高三年级" + "&teachertype=数学";
			strYY = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUser_ParentId()
					+ "&UserGrade=高三年级" + "&teachertype=英语";
			strLS = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUser_ParentId()
					+ "&UserGrade=高三年级" + "&teachertype=历史";
			strZZ = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUser_ParentId()
					+ "&UserGrade=高三年级" + "&teachertype=政治";
			strDL = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUser_ParentId()
					+ "&UserGrade=高三年级" + "&teachertype=地理";
			strSW = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUser_ParentId()
					+ "&UserGrade=高三年级" + "&teachertype=生物";
			strWL = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUser_ParentId()
					+ "&UserGrade=高三年级" + "&teachertype=物理";
			strHX = "http://counts.example/Mobile/ashx/UserHandler.ashx?xytid=28&userParentId=" + userinfo.getUser_ParentId()
					+ "&UserGrade=高三年级" + "&teachertype=化学";
		}

		// Each request gets its own DataUtil instance and callback, and nothing orders the nine
		// requests, so the counts fill in as the replies come back.
		new DataUtil().getRspGet(strYW, new DataUtil.HttpCallBack()
		{
			@Override
			public void getHttpCallBack(String result)
			{
				// The label is set only when the reply arrives, so until then it keeps whatever
				// text the layout gives it.
				text_yuwen.setText("语文");
				count_yuwen.setText(result);
			}
		});

		new DataUtil().getRspGet(strSX, new DataUtil.HttpCallBack()
		{
			@Override
			public void getHttpCallBack(String result)
			{
				text_shuxue.setText("数学");
				count_shuxue.setText(result);
			}
		});

		new DataUtil().getRspGet(strYY, new DataUtil.HttpCallBack()
		{
			@Override
			public void getHttpCallBack(String result)
			{
				text_yingyu.setText("英语");
				count_yingyu.setText(result);
			}
		});

		new DataUtil().getRspGet(strLS, new DataUtil.HttpCallBack()
		{
			@Override
			public void getHttpCallBack(String result)
			{
				text_lishi.setText("历史");
				count_lishi.setText(result);
			}
		});

		new DataUtil().getRspGet(strZZ, new DataUtil.HttpCallBack()
		{
			@Override
			public void getHttpCallBack(String result)
			{
				text_zhengzhi.setText("政治");
				count_zhengzhi.setText(result);
			}
		});

		new DataUtil().getRspGet(strDL, new DataUtil.HttpCallBack()
		{
			@Override
			public void getHttpCallBack(String result)
			{
				// Unlike the other six subjects, this label and the two below also show the count
				// in parentheses, so a reply of "5" shows 地理(5) in the label as well as 5 in the
				// count view.
				text_dili.setText("地理" + "("+result+")");
				count_dili.setText(result);
			}
		});

		new DataUtil().getRspGet(strSW, new DataUtil.HttpCallBack()
		{
			@Override
			public void getHttpCallBack(String result)
			{
				text_shengwu.setText("生物");
				count_shengwu.setText(result);
			}
		});

		new DataUtil().getRspGet(strWL, new DataUtil.HttpCallBack()
		{
			@Override
			public void getHttpCallBack(String result)
			{
				text_wuli.setText("物理" + "("+result+")");
				count_wuli.setText(result);
			}
		});

		new DataUtil().getRspGet(strHX, new DataUtil.HttpCallBack()
		{
			@Override
			public void getHttpCallBack(String result)
			{
				text_huaxue.setText("化学" + "("+result+")");
				count_huaxue.setText(result);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		// A new bundle is built on each tap, so values from an earlier tap never carry over.
		Bundle bundle = new Bundle();
		Intent intent = new Intent(getActivity(), AdminActivity.class);
		// Maps the tapped button's id to the subject passed on as teachertype; every case passes
		// the same grade.
		switch (v.getId())
		{
		case R.id.btn_yuwen:
			bundle.putString("grade", "高三年级");
			bundle.putString("teachertype", "语文");
			break;
		case R.id.btn_shuxue:
			bundle.putString("grade", "高三年级");
			bundle.putString("teachertype", "数学");
			break;
		case R.id.btn_yingyu:
			bundle.putString("grade", "高三年级");
			bundle.putString("teachertype", "英语");
			break;
		case R.id.btn_shengwu:
			bundle.putString("grade", "高三年级");
			bundle.putString("teachertype", "生物");
			break;
		case R.id.btn_huaxue:
			bundle.putString("grade", "高三年级");
			bundle.putString("teachertype", "化学");
			break;
		case R.id.btn_wuli:
			bundle.putString("grade", "高三年级");
			bundle.putString("teachertype", "物理");
			break;
		case R.id.btn_zhengzhi:
			bundle.putString("grade", "高三年级");
			bundle.putString("teachertype", "政治");
			break;
		case R.id.btn_dili:
			bundle.putString("grade", "高三年级");
			bundle.putString("teachertype", "地理");
			break;
		case R.id.btn_lishi:
			bundle.putString("grade", "高三年级");
			bundle.putString("teachertype", "历史");
			break;
		// An unmatched id leaves the bundle empty, and AdminActivity is still started with it.
		default:
			break;
		}
		// The grade and subject sit inside a nested bundle under the "bundle" key rather than
		// directly on the intent, so the receiver must read them from that bundle.
		intent.putExtra("bundle", bundle);
		// The user object is passed on under "user", the same key initView reads, so the next
		// screen can read it the same way.
		intent.putExtra("user", userinfo);
		startActivity(intent);
	}
}
