/*
 * Shows a list of staff accounts loaded from a web handler, lets the user tick several of them,
 * and then deletes them or gives them a new grade and subject in bulk. onCreate chooses an
 * unfiltered query or a grade-and-subject query from the launching intent. The POST callback
 * parses the JSON list into userinfos, seeds isSelected with false for each user ID and installs
 * MyAdapter. The edit and select-all buttons rebuild the adapter, with or without checkboxes, over
 * the same shared isSelected map, and MyAdapter's checkbox listeners write into that map. Delete
 * and update run on a worker thread over every marked ID and post success and error counts to
 * handler, which on confirmation relaunches this activity with the same user and filter so the
 * list reloads.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorraria.entity.UserInfo;
import com.dorraria.network.AdminDao;
import com.dorraria.utils.Common;
import com.dorraria.utils.Common.AlertCallback;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.DataUtil.HttpCallBack;
import com.dorraria.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminActivity extends Activity implements OnItemClickListener {

    @ViewInject(R.id.admin_bianji)
    private TextView bianji;
    @ViewInject(R.id.admin_line)
    private LinearLayout admin_line;
    @ViewInject(R.id.isall)
    private Button isall;
    /**
     * Static so that the static nested MyAdapter can reach it from its checkbox listener. Ticking
     * a box or selecting all makes it clickable and black; clearing all makes it grey and
     * unclickable.
     */
    @ViewInject(R.id.delete)
    static Button delete;
    @ViewInject(R.id.add)
    private Button add;

    /**
     * imageview and admin_menubtn are both bound to the same view id.
     */
    @ViewInject(R.id.admin_menubtn)
    private ImageView imageview;
    private MyAdapter adapter;
    private UserInfo userinfo;
    @ViewInject(R.id.admin_menubtn)
    private ImageView admin_menubtn;

    /**
     * Filter values read from the launching bundle in onCreate; both empty selects the unfiltered
     * query. They are passed back unchanged when the activity relaunches itself after a delete or
     * update, so the reloaded list keeps the same filter.
     */
    private String teachertype = "";
    private String grade = "";

    @ViewInject(R.id.loading)
    private LinearLayout loading;

    @ViewInject(R.id.admin_list)
    private ListView listview;// 显示主界面
    private Context context;
    /**
     * Replaced wholesale by each successful load. The row click listeners read this field when a
     * row is clicked, so a position indexes the same list the adapter is currently showing.
     */
    private List<UserInfo> userinfos = new ArrayList<UserInfo>();// 接收新信息列表

    /**
     * Marks are keyed by user ID, not by row position. Each load puts false for every loaded ID.
     * Entries are only overwritten, never removed, and the delete and update threads act on every
     * key whose value is true.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a serialized UserInfo under "user" and a bundle holding "grade" and
        // "teachertype". A missing bundle, or a null for either string, throws here or at the
        // equals calls below.
        userinfo = (UserInfo) getIntent().getSerializableExtra("user");
        Bundle bundle = getIntent().getBundleExtra("bundle");
        grade = bundle.getString("grade");
        teachertype = bundle.getString("teachertype");
        setContentView(R.layout.administratorlayout);
        // Injection must come after setContentView so the annotated fields and the OnClick
        // bindings find their views. Both loaders use listview and loading, so they run only after
        // this.
        ViewUtils.inject(AdminActivity.this);
        context = AdminActivity.this;
        // Both strings empty means no filter was chosen, so the account list is fetched without
        // grade or subject; otherwise the filtered query runs.
        if (grade.equals("") && teachertype.equals("")) {
            InitView();
        } else {
            InitView2();
        }
    }

    // 按年级和科目查询
    public void InitView2() {
        String url = "http://app.example/Mobile/ashx/UserHandler.ashx";
        Map<String, String> maps = new HashMap<String, String>();
        // Sends xytid 26 together with the user's ID, subject and grade, so the handler is queried
        // with the filter.
        maps.put("xytid", "26");
        maps.put("UserID", String.valueOf(userinfo.getUserId2()));
        maps.put("teachertype", teachertype);
        maps.put("UserGrade", grade);
        // A parent ID of 0 makes the user's own ID2 the parent key. For example, parent 0 with ID2
        // 15 sends "15", while parent 7 sends "7".
        if (userinfo.getUser_ParentId() == 0) {
            maps.put("userParentId", String.valueOf(userinfo.getUserId2()));
        } else {
            maps.put("userParentId", String.valueOf(userinfo.getUser_ParentId()));
        }
        DataUtil dataUtil = new DataUtil();
        dataUtil.getRspPost(url, maps, new HttpCallBack() {

            @Override
            public void getHttpCallBack(String str) {
                // The loading view is hidden before the reply is checked, so a "0" reply still
                // clears it and leaves the list empty.
                loading.setVisibility(View.GONE);
                // A reply of "0" is taken as no results; any other reply must parse as a JSON
                // array of UserInfo.
                if (!str.equals("0")) {
                    Gson gson = new Gson();
                    userinfos = gson.fromJson(str, new TypeToken<List<UserInfo>>() {
                    }.getType());
                    // Every loaded ID must be in the map before the adapter binds, because
                    // MyAdapter unboxes isSelected.get for each row.
                    for (int i = 0; i < userinfos.size(); i++) {
                        isSelected.put(userinfos.get(i).getUserID(), false);
                    }
                    adapter = new MyAdapter(userinfos, context, false, isSelected);
                    listview.setAdapter(adapter);
                    listview.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Opens the clicked account's page with its name, type "2" and the
                            // whole UserInfo. The row position indexes userinfos directly,
                            // matching the adapter's order.
                            Bundle bundle = new Bundle();
                            bundle.putString("name", userinfos.get(position).getUserName());
                            bundle.putString("type", "2");
                            Intent intent = new Intent(getApplicationContext(), PersonalActivity.class);
                            intent.putExtra("bundle", bundle);
                            intent.putExtra("user", userinfos.get(position));
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    public void InitView() {
        String url = "http://app.example/Mobile/ashx/UserHandler.ashx";
        Map<String, String> maps = new HashMap<String, String>();
        // Sends xytid 2 with only the parent key, so no grade or subject narrows the result.
        maps.put("xytid", "2");
        if (userinfo.getUser_ParentId() == 0) {
            maps.put("userParentId", String.valueOf(userinfo.getUserId2()));
        } else {
            maps.put("userParentId", String.valueOf(userinfo.getUser_ParentId()));
        }
        DataUtil dataUtil = new DataUtil();
        dataUtil.getRspPost(url, maps, new HttpCallBack() {

            @Override
            public void getHttpCallBack(String str) {
                if (!str.equals("0")) {
                    Gson gson = new Gson();
                    userinfos = gson.fromJson(str, new TypeToken<List<UserInfo>>() {
                    }.getType());
                    for (int i = 0; i < userinfos.size(); i++) {
                        isSelected.put(userinfos.get(i).getUserID(), false);
                    }
                    adapter = new MyAdapter(userinfos, context, false, isSelected);
                    listview.setAdapter(adapter);
                    // Here the loading view is hidden only after a successful parse, so a "0"
                    // reply leaves it showing.
                    loading.setVisibility(View.GONE);
                    listview.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bundle bundle = new Bundle();
                            bundle.putString("name", userinfos.get(position).getUserName());
                            bundle.putString("type", "2");
                            Intent intent = new Intent(getApplicationContext(), PersonalActivity.class);
                            intent.putExtra("bundle", bundle);
                            intent.putExtra("user", userinfos.get(position));
                            startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    @OnClick({ R.id.admin_menubtn, R.id.admin_bianji, R.id.isall, R.id.add, R.id.delete })
    public void Onclick(View v) {
        switch (v.getId()) {
            // The menu button simply closes this screen.
            case R.id.admin_menubtn:
                finish();
                break;
            case R.id.admin_bianji:
                // The button's own label holds the mode: "编辑" enters edit mode and "取消" leaves it,
                // and each branch swaps the label to the other.
                if (bianji.getText().toString().trim().equals("编辑")) {
                    admin_line.setVisibility(View.VISIBLE);
                    // Same list and same map, so marks made earlier are still shown. The listview
                    // keeps its earlier row listener, so tapping a row still opens the account
                    // page.
                    MyAdapter adapter2 = new MyAdapter(userinfos, context, true, isSelected);
                    listview.setAdapter(adapter2);
                    bianji.setText("取消");
                } else if (bianji.getText().toString().trim().equals("取消")) {
                    admin_line.setVisibility(View.GONE);
                    // Leaving edit mode clears every mark, so a later delete or update cannot act
                    // on rows ticked before cancelling.
                    for (int i = 0; i < userinfos.size(); i++) {
                        isSelected.put(userinfos.get(i).getUserID(), false);
                    }
                    MyAdapter adapter2 = new MyAdapter(userinfos, context, false, isSelected);
                    listview.setAdapter(adapter2);
                    listview.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Bundle bundle = new Bundle();
                            bundle.putString("name", userinfos.get(position).getUserName());
                            bundle.putString("type", "2");
                            Intent intent = new Intent(getApplicationContext(), PersonalActivity.class);
                            intent.putExtra("bundle", bundle);
                            intent.putExtra("user", userinfos.get(position));
                            startActivity(intent);
                        }
                    });
                    bianji.setText("编辑");
                }
                break;
            case R.id.isall:
                // The label decides the direction. "全选" marks every loaded ID and enables delete;
                // any other label clears them all and disables it.
                if (isall.getText().equals("全选")) {
                    for (int i = 0; i < userinfos.size(); i++) {
                        isSelected.put(userinfos.get(i).getUserID(), true);
                    }
                    isall.setText("全不选");
                    delete.setTextColor(Color.BLACK);
                    delete.setClickable(true);

                } else {
                    for (int i = 0; i < userinfos.size(); i++) {
                        isSelected.put(userinfos.get(i).getUserID(), false);
                    }
                    isall.setText("全选");
                    delete.setTextColor(Color.GRAY);
                    delete.setClickable(false);
                }
                // A new checkbox-mode adapter forces every row to redraw with the changed marks.
                adapter = new MyAdapter(userinfos, context, true, isSelected);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", userinfos.get(position).getUserName());
                        bundle.putString("type", "2");
                        Intent intent = new Intent(getApplicationContext(), PersonalActivity.class);
                        intent.putExtra("bundle", bundle);
                        intent.putExtra("user", userinfos.get(position));
                        startActivity(intent);
                    }
                });
                break;
            case R.id.add:
                UpdateAdmin();
                break;
            case R.id.delete:
                // Deletion runs off the main thread, one AdminDao call per marked ID. The results
                // come back through handler, because views may only be touched on the main thread.
                new Thread() {

                    @Override
                    public void run() {
                        int success = 0;
                        int error = 0;
                        for (int key : isSelected.keySet()) {
                            if (isSelected.get(key)) {
                                String result = AdminDao.DeleteAdminDao(key);
                                // Only the exact reply "Success" counts as deleted; any other
                                // reply counts as a failure.
                                if (result.equals("Success")) {
                                    success++;
                                } else {
                                    error++;
                                }
                            }
                        }
                        Map<String, Integer> map = new HashMap<String, Integer>();
                        map.put("success", success);
                        map.put("error", error);
                        // what 1 tells handler that the counts come from a delete.
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = map;
                        handler.sendMessage(msg);
                    }
                }.start();
                break;

            default:
                break;
        }
    }

    /**
     * what 1 carries delete counts and what 2 carries update counts, each as a map with "success"
     * and "error". The error count picks the partial or the full message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Map<String, Integer> map = (Map<String, Integer>) msg.obj;
                // Any failure shows both counts. For example, 3 deleted and 1 failed gives a
                // message with (3) and 1.
                if (map.get("error") > 0) {
                    Common.showAlert(context, "部分删除成功，共删除(" + String.valueOf(map.get("success"))
                            + ")个选项。" + String.valueOf(map.get("error")) + "个选项删除失败.",
                            new AlertCallback() {

                                @Override
                                public void AlertCallback(boolean flag) {
                                    // Only a confirming answer reloads: the activity restarts
                                    // itself with the same user and filter, then finishes, so the
                                    // old list is not left on the back stack.
                                    if (flag) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("teachertype", teachertype);
                                        bundle.putString("grade", grade);
                                        Intent intent = new Intent(context, AdminActivity.class).putExtra("user", userinfo);
                                        intent.putExtra("bundle", bundle);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                } else {
                    Common.showAlert(context, "删除成功，共删除(" + String.valueOf(map.get("success")) + ")个选项",
                            new AlertCallback() {

                                @Override
                                public void AlertCallback(boolean flag) {
                                    if (flag) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("teachertype", teachertype);
                                        bundle.putString("grade", grade);
                                        Intent intent = new Intent(context, AdminActivity.class).putExtra("user", userinfo)
                                                .putExtra("bundle", bundle);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                }
            } else if (msg.what == 2) {
                // Same layout as the delete result, but for the update counts posted by
                // UpdateAdmin's thread.
                Map<String, Integer> map = (Map<String, Integer>) msg.obj;
                if (map.get("error") > 0) {
                    Common.showAlert(context, "修改成功，共删除(" + String.valueOf(map.get("success"))
                            + ")个选项。" + String.valueOf(map.get("error")) + "个选项修改失败.",
                            new AlertCallback() {

                                @Override
                                public void AlertCallback(boolean flag) {
                                    if (flag) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("teachertype", teachertype);
                                        bundle.putString("grade", grade);
                                        Intent intent = new Intent(context, AdminActivity.class).putExtra("user", userinfo);
                                        intent.putExtra("bundle", bundle);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                } else {
                    Common.showAlert(context, "修改成功，共修改(" + String.valueOf(map.get("success")) + ")个选项",
                            new AlertCallback() {

                                @Override
                                public void AlertCallback(boolean flag) {
                                    if (flag) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("teachertype", teachertype);
                                        bundle.putString("grade", grade);
                                        Intent intent = new Intent(context, AdminActivity.class).putExtra("user", userinfo);
                                        intent.putExtra("bundle", bundle);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });
                }
            }
        }
    };

    /**
     * Opens a dialog with grade and subject spinners. On confirm it applies the chosen pair to
     * every marked user on a worker thread and posts what 2.
     */
    public void UpdateAdmin() {
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        getLayoutInflater();
        View contentView = LayoutInflater.from(context).inflate(R.layout.alertdialognamelayout, null);
        dlg.setView(contentView);
        dlg.show();
        Window window = dlg.getWindow();
        // The window content is replaced by a fresh inflation of the layout, so every view below
        // is looked up through the window rather than through contentView.
        window.setContentView(R.layout.alertdialognamelayout);
        TextView titles = (TextView) window.findViewById(R.id.alert_titles);
        titles.setText("修改人员");
        LinearLayout kemu = (LinearLayout) window.findViewById(R.id.alert_lin_kemu);
        kemu.setVisibility(View.VISIBLE);
        LinearLayout name = (LinearLayout) window.findViewById(R.id.alert_lin_name);
        name.setVisibility(View.GONE);
        // This local grade and the teachertype inside the confirm listener shadow the fields. The
        // update sends the spinner choices, while the reload after the update still uses the
        // activity's original filter.
        final Spinner grade = (Spinner) window.findViewById(R.id.nianji);
        final Spinner subject = (Spinner) window.findViewById(R.id.kemu);
        Button btnC = (Button) window.findViewById(R.id.btn_cancel);
        Button btnOk = (Button) window.findViewById(R.id.btn_noOk);
        btnC.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
        btnOk.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
                // Both spinners must have a selected item, or getSelectedItem returns null and
                // toString throws.
                final String teachertype = subject.getSelectedItem().toString().trim();
                final String UserGrade = grade.getSelectedItem().toString().trim();
                Common.showMessage(context, UserGrade + teachertype);
                new Thread() {

                    @Override
                    public void run() {
                        int success = 0;
                        int error = 0;
                        // Reads the shared marks without a lock while the dialog is gone; the same
                        // map MyAdapter writes is the one iterated.
                        for (int key : isSelected.keySet()) {
                            if (isSelected.get(key)) {
                                String result = AdminDao.UpdateAdminDao(key, teachertype, UserGrade);
                                // Here only the exact reply "Error" counts as a failure; any other
                                // reply counts as updated.
                                if (result.equals("Error")) {
                                    error++;
                                } else {
                                    success++;
                                }
                            }
                        }
                        Map<String, Integer> map = new HashMap<String, Integer>();
                        map.put("success", success);
                        map.put("error", error);
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = map;
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        });
    }

    /**
     * Static nested class, so it cannot see the activity's instance fields. It reaches the marks
     * through its own static isSelected and the delete button through the activity's static field.
     */
    static class MyAdapter extends BaseAdapter {
        public Context context;
        public List<UserInfo> userinfos;
        static HashMap<Integer, Boolean> isSelected;
        /**
         * Static, so the most recently built adapter decides whether checkboxes show for rows of
         * any instance, and the same holds for isSelected.
         */
        private static boolean flag;

        public MyAdapter(List<UserInfo> userinfos, Context context, boolean flag,
                HashMap<Integer, Boolean> isSelected) {
            super();
            this.userinfos = userinfos;
            this.context = context;
            MyAdapter.isSelected = isSelected;
            MyAdapter.flag = flag;
        }

        @Override
        public int getCount() {
            return userinfos.size();
        }

        @Override
        public Object getItem(int position) {
            return userinfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id; the user ID is not used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A reused view still holds the previous row's text, image and
            // checkbox listener, so each one is reset below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.admin_listview, null);
            }
            TextView username = ViewHolder.get(convertView, R.id.admin_list_username);
            TextView name = ViewHolder.get(convertView, R.id.admin_list_name);
            ImageView guanli = ViewHolder.get(convertView, R.id.admin_list_guanli);
            CheckBox check = ViewHolder.get(convertView, R.id.admin_check);
            username.setText(userinfos.get(position).getUserName());
            // Level 1 shows a fixed drawable; any other level loads the user's photo into the same
            // ImageView through Common.BitmapPhoto.
            if (userinfos.get(position).getUser_numlevel() == 1) {
                guanli.setBackgroundResource(R.drawable.user_gril);
                BitmapUtils bitmap = new BitmapUtils(context);
            } else {
                Common commcon = new Common();
                commcon.BitmapPhoto(context, userinfos.get(position).getUserPhoto(), guanli);
            }
            // Checkboxes appear only in edit or select-all mode, which is the flag passed to the
            // newest adapter.
            if (flag) {
                check.setVisibility(View.VISIBLE);
            } else {
                check.setVisibility(View.GONE);
            }
            // A user id with no entry in the map would make this unboxing throw, so every shown
            // user must be put in the map beforehand. A recycled checkbox's old listener is
            // dropped first, so setting its state changes no mark.
            check.setOnCheckedChangeListener(null);
            if (isSelected.get(userinfos.get(position).getUserID())) {
                check.setChecked(true);
            } else {
                check.setChecked(false);
            }
            check.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checking a box marks that user and enables the delete button; unchecking
                    // clears the mark.
                    if (isChecked) {
                        isSelected.put(userinfos.get(position).getUserID(), true);
                        delete.setTextColor(Color.BLACK);
                        delete.setClickable(true);
                    } else {
                        isSelected.put(userinfos.get(position).getUserID(), false);
                    }
                }
            });

            // The display name is UserReName unless it is empty, then UserName, followed by five
            // spaces and the grade. A teachertype other than "0" is added in brackets. For
            // example, name Lee, grade G3 and type Math give "Lee     G3(Math)", while type "0"
            // gives "Lee     G3".
            if (userinfos.get(position).getUserReName().equals("")) {
                if (!userinfos.get(position).getTeachertype().equals("0")) {
                    name.setText(userinfos.get(position).getUserName() + "     "
                            + userinfos.get(position).getUserGrade() + "("
                            + userinfos.get(position).getTeachertype() + ")");
                } else {
                    name.setText(userinfos.get(position).getUserName() + "     "
                            + userinfos.get(position).getUserGrade());
                }
            } else {
                if (!userinfos.get(position).getTeachertype().equals("0")) {
                    name.setText(userinfos.get(position).getUserReName() + "     "
                            + userinfos.get(position).getUserGrade() + "("
                            + userinfos.get(position).getTeachertype() + ")");
                } else {
                    name.setText(userinfos.get(position).getUserReName() + "     "
                            + userinfos.get(position).getUserGrade());
                }
            }

            return convertView;
        }
    }

    /**
     * Required by the interface the activity implements. The shown code never registers the
     * activity itself on the list; the rows use anonymous listeners instead.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }
}
