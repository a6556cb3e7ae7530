/*
 * Builds fixed-ratio content views from a CustomInsertEntity, each with one to four image-and-text
 * slots. getCustomView picks a builder by the entity's model number. Models 3 and 4 also pick a
 * layout variant by the entity's select value. Each builder inflates its layout, hides the
 * rl_title header and fills slots in list order through prepareView. prepareView loads the slot
 * image, sets its two texts and adds a click handler that either opens SettingPolicyActivity with
 * a URL or starts an activity named by a class-name string.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.net.renrelin.R;
import cn.net.renrelin.SettingPolicyActivity;

import com.lantebex.app.entity.CustomEntity;
import com.lantebex.app.entity.CustomInsertEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CustomLayoutHelper {
	
	
	/**
	 * 根据entity返回相应的view
	 * @param context
	 * @param entity
	 * @param mwidth
	 * @return
	 */
	public static View getCustomView(Context context, CustomInsertEntity entity, int mwidth) {
		View view = null;
		// Model 1 fills one slot, model 2 fills two, model 3 fills three and model 4 fills four;
		// the select value matters only for models 3 and 4.
		switch (entity.getModel()) {
			case 1:
				view = getModel1Select(context, entity);
				break;
			case 2:
				view = getModel2Select(context, entity);
				break;
			case 3:
				view = getModel3Select(context, entity);
				break;
			case 4:
				view = getModel4Select(context, entity);
				break;
			default:
				break;
		}
		// Height is always 200/480 of the given width, with integer division truncating, e.g.
		// mwidth 720 gives 720*200/480 = 300 and mwidth 721 also gives 300.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mwidth, mwidth * 200 / 480);
		
		// The builders inflate with a null parent, so the layout_* attributes of each layout's
		// root are not applied; these params supply the size instead.
		view.setLayoutParams(layoutParams);
		
		return view;
	}
	
	/**
	 * 加载model1样式1的布局
	 * @param context
	 * @param entity
	 * @return
	 */
	private static View getModel1Select(Context context, CustomInsertEntity entity) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_view_model1_select1, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_title_icon = (ImageView) view.findViewById(R.id.iv_title_icon);
		ImageView imageview1 = (ImageView) view.findViewById(R.id.imageview1);
		TextView tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
		TextView tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
		
		// Every builder hides this header, so tv_title and iv_title_icon are looked up but never
		// filled.
		view.findViewById(R.id.rl_title).setVisibility(View.GONE);
		
		List<CustomEntity> list = entity.getEntities();
		//赋值
		if (list.size() > 0) {
			CustomEntity entity1 = list.get(0);

			prepareView(context, entity1, imageview1, tv_title1, tv_content1);
		}
		return view;
	}

	/**
	 * 加载model2样式1的布局
	 * @param context
	 * @param entity
	 * @return
	 */
	private static View getModel2Select(Context context, CustomInsertEntity entity) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.custom_view_model2_select1, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_title_icon = (ImageView) view.findViewById(R.id.iv_title_icon);
		ImageView imageview1 = (ImageView) view.findViewById(R.id.imageview1);
		TextView tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
		TextView tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
		ImageView imageview2 = (ImageView) view.findViewById(R.id.imageview2);
		TextView tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
		TextView tv_content2 = (TextView) view.findViewById(R.id.tv_content2);

		view.findViewById(R.id.rl_title).setVisibility(View.GONE);
		
		List<CustomEntity> list = entity.getEntities();
		//赋值
		if (list.size() > 1) {
			CustomEntity entity1 = list.get(0);
			prepareView(context, entity1, imageview1, tv_title1, tv_content1);
			CustomEntity entity2 = list.get(1);
			prepareView(context, entity2, imageview2, tv_title2, tv_content2);
		} else {
			if (list.size() > 0) {
				CustomEntity entity1 = list.get(0);
				prepareView(context, entity1, imageview1, tv_title1, tv_content1);
			}
		}
		
		return view;
	}

	/**
	 * 加载model3--select1,select2,select3的布局
	 * @param context
	 * @param entity
	 * @return
	 */
	private static View getModel3Select(Context context, CustomInsertEntity entity) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		// The three variants differ only in layout; the same ids are looked up afterwards, so each
		// variant is expected to define the slots the list will fill.
		int select = entity.getSelect();
		switch (select) {
			case 1:
				view = inflater.inflate(R.layout.custom_view_model3_select1, null);
				break;
			case 2:
				view = inflater.inflate(R.layout.custom_view_model3_select2, null);
				break;
			case 3:
				view = inflater.inflate(R.layout.custom_view_model3_select3, null);
				break;
			default:
				break;
		}
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_title_icon = (ImageView) view.findViewById(R.id.iv_title_icon);
		ImageView imageview1 = (ImageView) view.findViewById(R.id.imageview1);
		TextView tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
		TextView tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
		ImageView imageview2 = (ImageView) view.findViewById(R.id.imageview2);
		TextView tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
		TextView tv_content2 = (TextView) view.findViewById(R.id.tv_content2);
		ImageView imageview3 = (ImageView) view.findViewById(R.id.imageview3);
		TextView tv_title3 = (TextView) view.findViewById(R.id.tv_title3);
		TextView tv_content3 = (TextView) view.findViewById(R.id.tv_content3);

		view.findViewById(R.id.rl_title).setVisibility(View.GONE);
		
		List<CustomEntity> list = entity.getEntities();
		//赋值
		if (list.size() > 2) {
			CustomEntity entity1 = list.get(0);
			prepareView(context, entity1, imageview1, tv_title1, tv_content1);
			CustomEntity entity2 = list.get(1);
			prepareView(context, entity2, imageview2, tv_title2, tv_content2);
			CustomEntity entity3 = list.get(2);
			prepareView(context, entity3, imageview3, tv_title3, tv_content3);
		} else {
			if (list.size() > 1) {
				CustomEntity entity1 = list.get(0);
				prepareView(context, entity1, imageview1, tv_title1, tv_content1);
				CustomEntity entity2 = list.get(1);
				prepareView(context, entity2, imageview2, tv_title2, tv_content2);
			} else if (list.size() > 0) {
				CustomEntity entity1 = list.get(0);
				prepareView(context, entity1, imageview1, tv_title1, tv_content1);
			}
		}
		
		return view;
	}
	
	/**
	 * 加载model4--select1至select8的布局
	 * @param context
	 * @param entity
	 * @return
	 */
	private static View getModel4Select(Context context, CustomInsertEntity entity) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		// Select values 1 to 8 choose among eight layouts that share one set of slot ids.
		int select = entity.getSelect();
		switch (select) {
			case 1:
				view = inflater.inflate(R.layout.custom_view_model4_select1, null);
				break;
			case 2:
				view = inflater.inflate(R.layout.custom_view_model4_select2, null);
				break;
			case 3:
				view = inflater.inflate(R.layout.custom_view_model4_select3, null);
				break;
			case 4:
				view = inflater.inflate(R.layout.custom_view_model4_select4, null);
				break;
			case 5:
				view = inflater.inflate(R.layout.custom_view_model4_select5, null);
				break;
			case 6:
				view = inflater.inflate(R.layout.custom_view_model4_select6, null);
				break;
			case 7:
				view = inflater.inflate(R.layout.custom_view_model4_select7, null);
				break;
			case 8:
				view = inflater.inflate(R.layout.custom_view_model4_select8, null);
				break;
			default:
				break;
		}
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		ImageView iv_title_icon = (ImageView) view.findViewById(R.id.iv_title_icon);
		ImageView imageview1 = (ImageView) view.findViewById(R.id.imageview1);
		TextView tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
		TextView tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
		ImageView imageview2 = (ImageView) view.findViewById(R.id.imageview2);
		TextView tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
		TextView tv_content2 = (TextView) view.findViewById(R.id.tv_content2);
		ImageView imageview3 = (ImageView) view.findViewById(R.id.imageview3);
		TextView tv_title3 = (TextView) view.findViewById(R.id.tv_title3);
		TextView tv_content3 = (TextView) view.findViewById(R.id.tv_content3);
		ImageView imageview4 = (ImageView) view.findViewById(R.id.imageview4);
		TextView tv_title4 = (TextView) view.findViewById(R.id.tv_title4);
		TextView tv_content4 = (TextView) view.findViewById(R.id.tv_content4);

		view.findViewById(R.id.rl_title).setVisibility(View.GONE);
		
		List<CustomEntity> list = entity.getEntities();
		//赋值
		if (list.size() > 3) {
			CustomEntity entity1 = list.get(0);
			prepareView(context, entity1, imageview1, tv_title1, tv_content1);
			CustomEntity entity2 = list.get(1);
			prepareView(context, entity2, imageview2, tv_title2, tv_content2);
			CustomEntity entity3 = list.get(2);
			prepareView(context, entity3, imageview3, tv_title3, tv_content3);
			CustomEntity entity4 = list.get(3);
			prepareView(context, entity4, imageview4, tv_title4, tv_content4);
		} else {
			if (list.size() > 2) {
				CustomEntity entity1 = list.get(0);
				prepareView(context, entity1, imageview1, tv_title1, tv_content1);
				CustomEntity entity2 = list.get(1);
				prepareView(context, entity2, imageview2, tv_title2, tv_content2);
				CustomEntity entity3 = list.get(2);
				prepareView(context, entity3, imageview3, tv_title3, tv_content3);
			} else if (list.size() > 1) {
				CustomEntity entity1 = list.get(0);
				prepareView(context, entity1, imageview1, tv_title1, tv_content1);
				CustomEntity entity2 = list.get(1);
				prepareView(context, entity2, imageview2, tv_title2, tv_content2);
			} else if (list.size() > 0) {
				CustomEntity entity1 = list.get(0);
				prepareView(context, entity1, imageview1, tv_title1, tv_content1);
			}
		}
		
		return view;
	}
	
	/**
	 * 跳转webview
	 * @param context
	 * @param url
	 * @param title
	 */
	private static void outToWebView(Context context, String url,String title) {
		// Passes the target under the extra key "addr", the page title under "title" and the
		// integer 0 under "isloading".
		Intent service = new Intent(context, SettingPolicyActivity.class);
		service.putExtra("addr", url);
		service.putExtra("title", title);
		service.putExtra("isloading", 0);
		context.startActivity(service);
	}
	
	/**
	 * 展示赋值
	 * @param context
	 * @param entity
	 * @param imageview
	 * @param tv_title
	 * @param tv_content
	 */
	private static void prepareView(final Context context, CustomEntity entity, ImageView imageview, TextView tv_title, TextView tv_content) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Options are rebuilt on every call. The same placeholder shows while loading, for an
		// empty URI and on failure. Images are cached in memory and on disk, and EXIF orientation
		// is honored.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.placeholder2)
			.showImageForEmptyUri(R.drawable.placeholder2)
			.showImageOnFail(R.drawable.placeholder2)
			.cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true).build();
		
		// These values are final because the anonymous click listener below captures them; title
		// is used only as the web page title, not shown in the slot.
		final String title = entity.getTitle();
		String bname = entity.getBname();
		String sname = entity.getSname();
		final String act = entity.getAct();
		entity.getBg();
		final String url = entity.getUrl();
		final String proto = entity.getProto();
		
		// The slot's heading shows bname and its body shows sname.
		tv_title.setText(bname);
		tv_content.setText(sname);
		// displayImage works asynchronously, so the placeholder appears first and the image from
		// getBg replaces it once loaded.
		imageLoader.displayImage(entity.getBg(), imageview, options);
		// Each call replaces any earlier listener on this image view, so only the most recent
		// entity bound to the slot decides what a click does.
		imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Connectivity is checked at click time, not when the view is built; when offline
				// only the network_anomaly message is shown and no navigation happens.
				if (!NetworkUtil.isConnect(context)) {
					ToastHelper.showMsg(context,context.getString(R.string.network_anomaly), false);
					return;
				}

				// Constant-first equals makes a null act simply match nothing; any act other than
				// "url" or "proto" makes the click do nothing after the network check.
				if ("url".equals(act)) {

					outToWebView(context, url, title);
				}else if ("proto".equals(act)) {
					try {
						// proto must be a fully qualified class name that Class.forName can load;
						// an empty value and an unknown class both show the same server-data error
						// message.
						if (StringUtils.isNotEmpty(proto)) {
							Intent intent = new Intent(context,
									Class.forName(proto));
							context.startActivity(intent);
						}else {
							ToastHelper.showMsg(context, "服务器数据有误", false);
						}
					} catch (ClassNotFoundException e) {
						ToastHelper.showMsg(context, "服务器数据有误", false);
					}
				}
			}
		});
	}
}
