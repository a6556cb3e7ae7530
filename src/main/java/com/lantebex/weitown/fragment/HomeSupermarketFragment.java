/*
 * Fragment whose view is a bare FrameLayout built in code, so it inflates no layout and holds no
 * state of its own.
 */
package com.lantebex.weitown.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 超市页（主界面布局中声明，但从不显示）
 */
public class HomeSupermarketFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 布局中声明的Fragment必须有自己的View
		return new FrameLayout(getActivity());
	}
}
