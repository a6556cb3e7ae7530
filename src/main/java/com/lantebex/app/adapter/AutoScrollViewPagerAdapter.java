/*
 * Feeds bulletin banners to a recycling ViewPager so the pages appear to loop. getCount reports
 * more pages than there is data, and getPosition folds any page index back onto the list by
 * modulo. getView loads each bulletin's image through the supplied Universal Image Loader and
 * attaches a click handler. That handler either opens the bulletin URL in SettingPolicyActivity or
 * starts an activity named by the bulletin. The context passed in is used both for inflation and
 * for starting activities.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.renrelin.R;
import cn.net.renrelin.SettingPolicyActivity;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AutoScrollViewPagerAdapter extends RecyclingPagerAdapter {
	private Context context;
	private ArrayList<AllNewBulletin> datas;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public AutoScrollViewPagerAdapter(Context context, ArrayList<AllNewBulletin> datas,
			DisplayImageOptions options, ImageLoader imageLoader) {
		this.context = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// Any count other than one gets 100 extra pages so the user can keep swiping and wrap
		// around; for example, 3 bulletins report 103 pages. A single bulletin reports 1 page and
		// does not loop. An empty or null list reports 100 pages.
		int dataCount = datas != null ? datas.size() : 0;
		if (dataCount != 1) {
			return dataCount + 100;
		} else {
			return dataCount;
		}

	}

	/**
	 * Maps a page index onto the data; for example, page 5 with 3 bulletins gives 5 % 3 = 2. A
	 * result of -1 marks an empty list, and getView then binds nothing.
	 */
	private int getPosition(int position) {
		return datas.size() == 0 ? -1 : position % datas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {

		ViewHolder holder;
		AllNewBulletin data = null;
		if (getPosition(position) != -1) {
			data = datas.get(getPosition(position));
		}
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.autoscrollviewpager_list_item, null);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.img_bg = (ImageView) convertView.findViewById(R.id.img_bg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (data != null) {
			// The title view is hidden whenever a bulletin is bound, so only the image shows.
			holder.txt_title.setVisibility(View.GONE);
			final String title = data.getTitle();
			final String act = data.getAct();
			final String img = data.getImg();
			final String url = data.getUrl();
			final String proto = data.getProto();
			// A value that fails the image-URL check shows the bundled placeholder instead of
			// starting a load.
			if (StringUtils.isImageUrl(img)) {
				imageLoader.displayImage(img, holder.img_bg, options);
			} else {
				holder.img_bg.setImageResource(R.drawable.placeholder2);
			}
			// The listener is set on every bind so a recycled page never keeps the previous
			// bulletin's target. act values other than url and proto do nothing on click.
			holder.img_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The network check runs before any navigation, so neither branch starts when
					// the device is offline.
					if (!NetworkUtil.isConnect(context)) {
						ToastHelper.showMsg(context, context.getString(R.string.network_anomaly), false);
						return;
					}
					if ("url".equals(act)) {
						outToWebView(url,title);
					} else if ("proto".equals(act)) {
						try {
							if (StringUtils.isNotEmpty(proto)) {
								// proto must be the fully qualified class name of an activity. An
								// empty value and a class that cannot be found both show the same
								// server-data error toast.
								Intent intent = new Intent(context, Class.forName(proto));
								context.startActivity(intent);
							} else {
								ToastHelper.showMsg(context, "服务器数据有误", false);
							}
						} catch (ClassNotFoundException e) {
							ToastHelper.showMsg(context, "服务器数据有误", false);
						}
					}
				}
			});
		}
		return convertView;
	}
	
	private void outToWebView(String website,String title) {
		Intent intent = new Intent(context, SettingPolicyActivity.class);
		intent.putExtra("addr", website);
		intent.putExtra("title", title);
		// addr and title are the same extras PayUtils passes to this activity; isloading is sent
		// as 1 only from here.
		intent.putExtra("isloading", 1);
		context.startActivity(intent);
	}

	private static class ViewHolder {
		ImageView img_bg;
		TextView txt_title;
	}

}
