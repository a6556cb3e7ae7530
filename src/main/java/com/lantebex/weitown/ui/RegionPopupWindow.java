/*
 * Shows a list of RegionEntity items in a focusable popup and writes the tapped item back into a
 * TextView that the caller supplies. The constructor binds a RegionAdapter to the list inside the
 * content view and registers the popup itself as the click listener, so onItemClick is the only
 * place that updates the label and the arrow.
 */
package com.lantebex.weitown.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.adapter.RegionAdapter;
import com.lantebex.app.entity.caldavo.RegionEntity;

import java.util.List;

public class RegionPopupWindow extends PopupWindow implements
		OnItemClickListener {

	Context context;
	List<RegionEntity> mapList;
	TextView textView;
	ImageView imageView;

	public RegionPopupWindow(Context context, View view, int width,
			TextView textView, ImageView imageView,List<RegionEntity> list) {
		// Width comes from the caller, but height is fixed at 300 pixels; the final true makes the
		// popup focusable.
		super(view, width, 300, true);
		this.context = context;
		this.textView = textView;
		this.imageView = imageView;
		this.mapList=list;
		this.setOutsideTouchable(false);
		this.setBackgroundDrawable(new ColorDrawable(0));
		this.setFocusable(true);

		// The content view must contain a ListView with id listview, or setAdapter fails on null.
		final ListView spinnerListView =  view.findViewById(R.id.listview);
		RegionAdapter adapter = new RegionAdapter(context,mapList);
		spinnerListView.setAdapter(adapter);

		spinnerListView.setOnItemClickListener(this);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RegionEntity entity = (RegionEntity) parent.getItemAtPosition(position);
		// The whole entity goes into the tag, so the caller can read the chosen region back from
		// the TextView, not just its name.
		textView.setTag(entity);
		textView.setText(entity.getName());
		imageView.setImageResource(R.drawable.icon_arrow_down);
		this.dismiss();
	}

	
}
