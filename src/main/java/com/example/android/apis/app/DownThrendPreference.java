/*
 * A stepper preference that keeps an integer between 1 and 5 in shared preferences under the key
 * "set_06". onBindView finds the two arrow images and the number label, attaches the click
 * listeners, then loads the stored value, defaulting to 5. Each click changes the thrend field,
 * shows it, and writes it at once through setDefaultValue.
 */
package com.example.android.apis.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnotec.dorraria.R;

public class DownThrendPreference extends Preference {
	private ImageView bottom_bar_image2;
	private ImageView bottom_bar_image3;
	private SharedPreferences.Editor editor;
	/**
	 * The initial 5 is replaced on every bind by the stored value; the listeners read this field
	 * when clicked, so they see the loaded value.
	 */
	private int thrend=5;
	private Context parent;
	private TextView textView1;
	private View v;

	public DownThrendPreference(Context context) {
		super(context);
		parent=context;
	}

	public DownThrendPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DownThrendPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parent=context;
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
		bottom_bar_image2=(ImageView)v.findViewById( R.id.bottom_bar_image2 );
		bottom_bar_image3=(ImageView)v.findViewById( R.id.bottom_bar_image3 );
		textView1=(TextView)v.findViewById( R.id.textView1 );

		bottom_bar_image2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bottom_bar_image3.setEnabled(true);
				// The floor is 1: from 2, one click goes to 1, and the next click disables this
				// button instead of going lower. Each decrement also re-enables the increment
				// button.
				if(thrend==1){ 
					bottom_bar_image2.setEnabled(false); 
				}else{ 
					thrend--; 
				}
				textView1.setText(String.valueOf(thrend));
				setDefaultValue(thrend);
			}
		});

		bottom_bar_image3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bottom_bar_image2.setEnabled(true);
				// The ceiling is 5: from 4, one click goes to 5, and the next click disables this
				// button. Each increment re-enables the decrement button.
				if(thrend==5){ 
					bottom_bar_image3.setEnabled(false); 
				}else{ 
					thrend++; 
				}
				textView1.setText(String.valueOf(thrend));
				setDefaultValue(thrend);
			}
		});

		SharedPreferences sp=getSharedPreferences();
		thrend=sp.getInt("set_06", 5);
		textView1.setText(String.valueOf(thrend));
	}
	/**
	 * This int overload writes straight to the preference store rather than setting a default;
	 * commit writes synchronously, and its success result is ignored.
	 */
	protected void setDefaultValue( int value ) {
		editor = getEditor();
		editor.putInt("set_06", value);
		editor.commit();    
	}

	//重写该方法，为Preference添加点击事件
	@Override
	protected void onClick() {
		super.onClick();
	}
}
