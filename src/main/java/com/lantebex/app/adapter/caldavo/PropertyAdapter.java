/*
 * Builds a menu list from ListViewMenuEntity items and, optionally, replaces the first row with a
 * fixed consult layout. Each call inflates a fresh view, so hiding an image or description never
 * carries over to another row.
 */
package com.lantebex.app.adapter.caldavo;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.entity.caldavo.ListViewMenuEntity;

import java.util.List;

public class PropertyAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ListViewMenuEntity> data;
	/**
	 * Defaults to true. While on, position 0 shows the consult layout and data item 0 is never
	 * displayed.
	 */
	private boolean isShowcConsult = true;
	
	
	public PropertyAdapter(Context c, List<ListViewMenuEntity> data) {
		inflater = LayoutInflater.from(c);
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Takes effect on the next getView calls, so the list must be redrawn after a change.
	 */
	public void setShowcConsult(boolean isShowcConsult) {
		this.isShowcConsult = isShowcConsult;
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		
		if(position ==0 && isShowcConsult){
			view = inflater.inflate(R.layout.consult ,null);
		}else{
		
			 view = inflater.inflate(R.layout.e_property_item, null);
			
			ImageView img = (ImageView) view
					.findViewById(R.id.e_property_image);
			TextView title = (TextView) view
					.findViewById(R.id.e_property_title);
			TextView describe = (TextView) view
					.findViewById(R.id.e_property_describe);
			ListViewMenuEntity p = data.get(position);
			// An image id of 0 means no icon, and the image view is removed from layout.
			if (p.getImg() == 0) {
				img.setVisibility(View.GONE);
			} else {
				img.setImageResource(p.getImg());
	
			}
			title.setText(p.getTitle());
			
			// The description may be a plain String or a styled Spanned. Null hides it, and any
			// other type leaves the layout's own text.
			Object descObj = p.getDescribe();
			
			if(descObj instanceof String){
				describe.setText((String) descObj);
			}else if(descObj instanceof Spanned){
				describe.setText((Spanned) descObj);
			}else if(descObj == null){
				describe.setVisibility(View.GONE);
			}
		}
		return view;
	}

}
