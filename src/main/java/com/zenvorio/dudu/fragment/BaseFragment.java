package com.zenvorio.dudu.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the main screen's tabs.
 */
public class BaseFragment extends Fragment {

	public void toast(String msg) {
		Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
