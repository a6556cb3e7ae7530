package com.lantebex.weitown.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.net.renrelin.R;

import com.lantebex.app.adapter.SelectorDialogAdapter;
import com.lantebex.app.helper.caldavo.ChooseImageHelper;

import java.util.ArrayList;

/**
 * SelectorDialog offering the camera (reported as 0), the album (1) or cancel. A choice is reported
 * to the listener first; the listener closes the dialog itself. Cancel only dismisses, so a
 * dismiss listener sees it as a cancel.
 */
public class ChooseImageDialog extends SelectorDialog {
	private ChooseImageHelper.ChooseImageDialogListener listener;

	public ChooseImageDialog(Context context, ChooseImageHelper.ChooseImageDialogListener listener) {
		super(context, R.style.selectorDialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);

		ArrayList<String> datas = new ArrayList<String>();
		datas.add(getContext().getString(R.string.photograph));
		datas.add(getContext().getString(R.string.photo_choosertask));
		datas.add(getContext().getString(R.string.vision_cancel));
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new SelectorDialogAdapter(getContext(), datas));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 2) {
					if (listener != null) {
						listener.onClick(position);
					}
				}
				if (isShowing()) {
					dismiss();
				}
			}
		});
	}

}
