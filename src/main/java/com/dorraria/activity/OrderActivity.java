/*
 * Order form for a service package and product, pre-filled with the user's name and phone from the
 * `UserInfo` passed in the intent. The two radio groups write their choice into the `taocan` and
 * `chanpin` strings. The agreement checkbox gates the switch from the first scroll view to the
 * form. Submitting validates the fields in a fixed order, then POSTs them; an exact `Success`
 * reply shows an alert and closes the screen.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.dorraria.entity.UserInfo;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderActivity extends Activity implements RadioGroup.OnCheckedChangeListener{

	private PopupWindow popupwindow;
	private Context context;
	/**
	 * Must be passed as the `user` extra; its real name and phone must be non-null, because
	 * `equals` is called on them in `onCreate`.
	 */
	private UserInfo userinfo;
	@ViewInject(R.id.com_menubtn)
	private ImageView com_menubtn;
	@ViewInject(R.id.order_btn)
	private Button button;
	
	@ViewInject(R.id.order_user)
	private EditText user;
	
	@ViewInject(R.id.order_iphone)
	private EditText iphone;
	
	@ViewInject(R.id.order_school)
	private EditText school;
	
	@ViewInject(R.id.order_istongyi)
	private CheckBox check;
	
	@ViewInject(R.id.order_btnTi)
	private Button btnTi;
	
	@ViewInject(R.id.scroll1)
	private ScrollView scroll1;
	
	@ViewInject(R.id.scroll2)
	private ScrollView scroll2;
	
	@ViewInject(R.id.taocan_1)
	private RadioButton taocan_1;
	
	@ViewInject(R.id.order_taocan)
	private RadioGroup order_taocan;
	
	@ViewInject(R.id.taocan_2)
	private RadioButton taocan_2;
	@ViewInject(R.id.taocan_3)
	private RadioButton taocan_3;
	
	@ViewInject(R.id.chanpin_xiazai)
	private RadioButton chanpin_xiazai;
	
	@ViewInject(R.id.chanpin_zujuan)
	private RadioButton chanpin_zujuan;
	
	@ViewInject(R.id.order_chanpin)
	private RadioGroup order_chanpin;
	
	/**
	 * Both stay empty until a radio button is chosen, and submission rejects an empty value.
	 */
	private String taocan="";
	private String chanpin="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout);
		ViewUtils.inject(this);
		this.userinfo=(UserInfo)getIntent().getSerializableExtra("user");
		this.context=this;
		if(!this.userinfo.getUserReName().equals(""))
		{
			this.user.setText(this.userinfo.getUserReName());
		}
		
		if(!this.userinfo.getUserTelePhone().equals(""))
		{
			this.iphone.setText(this.userinfo.getUserTelePhone());
		}
		
		this.order_taocan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each label carries its price in parentheses, e.g. `taocan_2` yields
						// `高级套餐（17600）`, which is sent verbatim as `Setmeal`.
						if(taocan_1.getId()==checkedId)
						{
							taocan="初级套餐（13600）";
						}else if(taocan_2.getId()==checkedId)
						{
							taocan="高级套餐（17600）";
						}else if(taocan_3.getId()==checkedId)
						{
							taocan="顶级套餐（32400）";
						}
						// Echoes the current label; if `checkedId` matches none of the three
						// buttons, the previous value is shown.
						Common.showMessage(context,taocan);
			}
		});
		
		this.order_chanpin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(chanpin_xiazai.getId()==checkedId)
						{
							chanpin="下载服务";
						}if(chanpin_zujuan.getId()==checkedId)
						{
							chanpin="组卷服务";
						}
			}
		});
	}
	
	/**
	 * The radio group ids are bound too, but the switch has no case for them, so their clicks fall
	 * through to `default`.
	 */
	@OnClick({R.id.order_btn, R.id.order_chanpin, R.id.order_taocan, R.id.com_menubtn, R.id.order_btnTi})
	public void Onclick(View view)
	{
		switch (view.getId()) {
		case R.id.com_menubtn:
			this.finish();
			break;
		case R.id.order_btnTi:
			// The form is revealed only when the agreement box is ticked; otherwise the click does
			// nothing.
			if(this.check.isChecked())
			{
				scroll1.setVisibility(View.GONE);
				scroll2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.order_btn:
			// Mobile number: eleven digits starting with 1
			String regex = "\\b1\\d{10}";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(iphone.getText().toString().trim());
			// Checks run in the order package, product, name, phone, school; the first failure
			// shows its message and nothing is sent. The placeholder text counts as unselected.
			if(taocan.equals("选择套餐")||taocan.equals(""))
			{
				Common.showMessage(context, "请选择套餐");
			}else if(chanpin.equals("选择产品")||chanpin.equals("")){
				Common.showMessage(context, "请选择产品");
			} else if(user.getText().toString().equals(""))
			{
				Common.showMessage(context, "用户名不能为空");
			}else if(!m.find()){
				Common.showMessage(context, "手机号码输入有误");
			}else if(school.getText().toString().equals("")){
				Common.showMessage(context, "学校名称不能为空");
			}else{
				// The timestamp is formatted as 24-hour date and time with seconds, in the
				// device's default time zone.
				Date date=new Date();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String url="http://school-app.example/Mobile/ashx/shengeHandler.ashx";
				Map<String, String> map=new HashMap<String, String>();
				// Same handler as the contact list request, but with state `d` and form-style POST
				// fields.
				map.put("state", "d");
				map.put("UserId",String.valueOf(this.userinfo.getUserID()));
				map.put("ProductName",chanpin.toString());
				map.put("Setmeal", taocan.toString());
				map.put("UserName",user.getText().toString());
				map.put("UserTel", iphone.getText().toString());
				map.put("UserSchoolName",school.getText().toString());
				map.put("OrderDate",sdf.format(date));
				new DataUtil().getRspPost(url, map, new DataUtil.HttpCallBack() {
						@Override
						public void getHttpCallBack(String str) {
							// Only the exact body `Success` counts; any other reply shows the
							// failure message and leaves the form open.
							if(str.equals("Success"))
							{
								Common.showAlert(context, "提交成功，等待工作人员审核！", new Common.AlertCallback() {
											@Override
											public void AlertCallback(boolean arg0) {
														// Closes the screen whatever value the alert
														// reports.
														finish();
											}
								});
							}else{
								Common.showMessage(context, "提交失败，请联系客服！");
							}

						}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Never triggered; both radio groups use their own anonymous listeners.
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
	}
}
