/*
 * Inflates the personal_listview_rizhi layout and returns it, binding no data and setting no
 * listeners; it extends the support-library Fragment.
 */
package com.dorraria.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnotec.dorraria.R;

public class PersonalRizhi extends Fragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.personal_listview_rizhi, container, false);
		
	}

}
