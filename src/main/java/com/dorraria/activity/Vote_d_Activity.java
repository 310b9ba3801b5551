/*
 * Shows the details of one survey question passed in through the launching intent and lets the
 * user leave or share it. onCreate reads the user and question extras, binds the layout, injects
 * the annotated views and then calls initView. initView fills the question and abstract texts and
 * places one of two fragments into the vote_fragment container, chosen by the question's status.
 * The click handler either closes the screen or opens a share dialog built from the same question.
 */
package com.dorraria.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.dorraria.activity.fragment.Vote_Dan_Fragment;
import com.dorraria.activity.fragment.Vote_Duo_Fragment;
import com.dorraria.entity.UserInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

/**
 * 调查活动详情
 */
public class Vote_d_Activity extends BaseActivity {

	/**
	 * Holds this activity so showShare can hand it to ShareSDK and to the share panel.
	 */
	private Context context;

	@ViewInject(R.id.statistics_menubtn)
	private ImageView statistics_menubtn;

	@ViewInject(R.id.vote_fenxiang)
	private ImageView vote_fenxiang;

	@ViewInject(R.id.vote_d_wenti)
	private TextView wenti;

	@ViewInject(R.id.vote_d_jianjie)
	private TextView jianjie;

	@ViewInject(R.id.list_tou)
	private ListView listview;

	private Vote_Dan_Fragment DanFragment;
	private Vote_Duo_Fragment DuoFragment;

	private UserInfo userinfo;

	/**
	 * Question read from the "vote" extra in onCreate; initView and showShare both dereference it,
	 * so the extra has to be present.
	 */
	private Vote_Activity.Vote_Wenti wentis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_query_layout);
		context = this;
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");
		wentis = (Vote_Activity.Vote_Wenti) getIntent().getSerializableExtra("vote");
		// Injection has to come after setContentView, because it looks the annotated views up in
		// the inflated layout, and before initView, which uses them.
		ViewUtils.inject(this);
		initView();
	}

	public void initView() {
		// The leading spaces indent the first line of the text by hand.
		wenti.setText("        " + wentis.getQuestion());
		jianjie.setText("        " + wentis.getAbstract());
		DanFragment = new Vote_Dan_Fragment();
		DuoFragment = new Vote_Duo_Fragment();
		// Status "1" shows the Dan fragment and "2" the Duo fragment; any other value commits no
		// transaction, so the container keeps what the layout gives it.
		if (wentis.getStatus().equals("1")) {
			FragmentTransaction tran = getSupportFragmentManager()
					.beginTransaction().replace(R.id.vote_fragment, DanFragment);
			tran.commit();
		} else if (wentis.getStatus().equals("2")) {
			FragmentTransaction tran = getSupportFragmentManager()
					.beginTransaction().replace(R.id.vote_fragment, DuoFragment);
			tran.commit();
		}
	}

	/**
	 * The xUtils OnClick annotation binds this to both header buttons: the menu button finishes
	 * the activity and the share button opens the share dialog.
	 */
	@OnClick({ R.id.statistics_menubtn, R.id.vote_fenxiang })
	public void Onclick(View view) {
		switch (view.getId()) {

		case R.id.statistics_menubtn:
			finish();
			break;
		case R.id.vote_fenxiang:
			showShare();
			break;
		default:
			break;
		}
	}

	/**
	 * Value holder whose six fields are set together through the constructor and read through
	 * getters; as a non-static inner class, each instance also keeps a reference to the enclosing
	 * activity.
	 */
	public class Tou {
		private int Id;
		private int QuestionId;
		private String Contents;
		private String Number;
		private String Indexs;
		private String Username;

		public int getId() {
			return Id;
		}

		public void setId(int id) {
			Id = id;
		}

		public int getQuestionId() {
			return QuestionId;
		}

		public void setQuestionId(int questionId) {
			QuestionId = questionId;
		}

		public String getContents() {
			return Contents;
		}

		public void setContents(String contents) {
			Contents = contents;
		}

		public String getNumber() {
			return Number;
		}

		public void setNumber(String number) {
			Number = number;
		}

		public String getIndexs() {
			return Indexs;
		}

		public void setIndexs(String indexs) {
			Indexs = indexs;
		}

		public String getUsername() {
			return Username;
		}

		public void setUsername(String username) {
			Username = username;
		}

		public Tou(int id, int questionId, String contents, String number,
				String indexs, String username) {
			super();
			Id = id;
			QuestionId = questionId;
			Contents = contents;
			Number = number;
			Indexs = indexs;
			Username = username;
		}

	}

	/**
	 * 分享功能
	 */
	private void showShare() {
		// ShareSDK is initialised on every share, before the one-key share panel is built.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				getString(R.string.app_name));
		// The question text serves as both title and body, and the question id is appended as the
		// p_id parameter to the title, target and install links, so they all lead to this
		// question's page.
		oks.setTitle(wentis.getQuestion());
		oks.setTitleUrl("http://campus.example/Mobile/show/vote_fourm.aspx?p_id="
				+ wentis.getId());
		// text是分享文本
		oks.setText(wentis.getQuestion());
		oks.setImageUrl("http://campus.example/img/vote_4.png");
		oks.setUrl("http://campus.example/Mobile/show/vote_fourm.aspx?p_id="
				+ wentis.getId());

		// latitude是纬度数据，longitude是经度数据
		oks.setLatitude(23.056082f);
		oks.setLongitude(113.385711f);
		oks.setInstallUrl("http://campus.example/Mobile/show/vote_fourm.aspx?p_id="
				+ wentis.getId());
		oks.setExecuteUrl("kakaoTalkTest://StartActivity");

		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();

		// 启动分享GUI
		oks.show(context);
	}
}
