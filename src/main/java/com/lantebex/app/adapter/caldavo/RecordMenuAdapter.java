/*
 * Builds the rows of a menu list from ListViewMenuEntity items, filling each new e_property_item
 * view with the entity's icon, title and description. Row 0 is the consult layout instead while
 * isShowcConsult is true. getView reads the flag on every call, so setShowcConsult takes effect
 * once the list redraws its rows.
 */
package com.lantebex.app.adapter.caldavo;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;

import com.lantebex.app.adapter.CTHAdapter;
import com.lantebex.app.entity.caldavo.ListViewMenuEntity;

import java.util.List;

/**
 * Icon and title rows of the records menu, in the e_property_item rows of PropertyAdapter. While
 * the consult row is shown it replaces row 0; the records menu turns it off.
 */
public class RecordMenuAdapter extends CTHAdapter<ListViewMenuEntity> {
	/**
	 * Starts as true, so row 0 shows the consult layout until setShowcConsult(false) is called.
	 */
	private boolean isShowcConsult = true;

	public RecordMenuAdapter(Context context, List<ListViewMenuEntity> data) {
		super(context, data);
	}

	public void setShowcConsult(boolean isShowcConsult) {
		this.isShowcConsult = isShowcConsult;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// While this branch is taken, getView never reads the entity at data index 0.
		if (position == 0 && isShowcConsult) {
			return mInflater.inflate(R.layout.consult, null);
		}
		View view = mInflater.inflate(R.layout.e_property_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.e_property_image);
		TextView title = (TextView) view.findViewById(R.id.e_property_title);
		TextView describe = (TextView) view.findViewById(R.id.e_property_describe);
		ListViewMenuEntity entity = data.get(position);
		// An image resource id of 0 hides the icon rather than loading it.
		if (entity.getImg() == 0) {
			img.setVisibility(View.GONE);
		} else {
			img.setImageResource(entity.getImg());
		}
		title.setText(entity.getTitle());
		Object descObj = entity.getDescribe();
		// A Spanned description keeps its styling, any other non-null object is shown through
		// toString(), and a null description hides the field.
		if (descObj instanceof Spanned) {
			describe.setText((Spanned) descObj);
		} else if (descObj != null) {
			describe.setText(descObj.toString());
		} else {
			describe.setVisibility(View.GONE);
		}
		return view;
	}

}
