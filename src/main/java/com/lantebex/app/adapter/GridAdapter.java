/*
 * Fills a grid of menu tiles and routes taps on them to a web page or an activity. Each tile has
 * an icon and a name; in the more-menu mode it also has a description, a top-corner image and a
 * tip badge. Every getView call recomputes the shared height field from screenWidth and sizes the
 * tile and icon from it. It then starts image loads whose callbacks resize their views later from
 * that same field. The fromMoreMenu flag, fixed at construction, picks the tile proportions and
 * decides whether the extra images and description appear. Taps need a network connection, and url
 * items in the more menu also clear their tip flag in the stored menu list before opening.
 */
package com.lantebex.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.renrelin.R;
import cn.net.renrelin.SettingPolicyActivity;

import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.app.entity.MoreMenuEntity;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class GridAdapter extends CTHAdapter<MenuItemEntity> {

	/**
	 * Tile height in pixels, rewritten by every getView call. Image callbacks read it when they
	 * run, so they see the value set by the latest getView rather than the one in force when the
	 * load began.
	 */
	private int height;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private int screenWidth;
	/**
	 * Defaults to false, and only the six-argument constructor changes it. Passing null there
	 * makes getView throw when it unboxes the flag.
	 */
	private Boolean fromMoreMenu=false;

	public GridAdapter(Context context, List<MenuItemEntity> data,
			DisplayImageOptions options, ImageLoader imageLoader,
			int screenWidth) {
		super(context, data);
		this.options = options;
		this.imageLoader = imageLoader;
		this.screenWidth = screenWidth;
	}

	public GridAdapter(Context context, List<MenuItemEntity> data,
			DisplayImageOptions options, ImageLoader imageLoader,
			int screenWidth, Boolean fromMoreMenu) {
		super(context, data);
		this.options = options;
		this.imageLoader = imageLoader;
		this.screenWidth = screenWidth;
		this.fromMoreMenu = fromMoreMenu;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderViewStatic viewContent;
		final MenuItemEntity menuItemEntity = data.get(position);
		// Inflates a row only when no recycled view is offered. Its child views are cached in a
		// holder stored as the tag, so recycled rows skip the lookups.
		if (convertView == null) {
			viewContent = new HolderViewStatic();
			convertView = mInflater.inflate(R.layout.view_group_item, null);
			viewContent.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.linearlayout);
			viewContent.imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			viewContent.textView = (TextView) convertView
					.findViewById(R.id.textview);
			viewContent.tvDesc = (TextView) convertView
					.findViewById(R.id.tv_desc);
			viewContent.imgTip = (ImageView) convertView
					.findViewById(R.id.img_tip);
			viewContent.imgTop = (ImageView) convertView
					.findViewById(R.id.img_top);
			convertView.setTag(viewContent);
		} else {
			viewContent = (HolderViewStatic) convertView.getTag();
		}

		String desc = null;
		if (fromMoreMenu) {
			desc = menuItemEntity.getDes();
			// Three tiles per row with a 140:110 width-to-height ratio. For example, a 1080-pixel
			// screen gives 360 * 110 / 140 = 282 with integer division.
			height = (screenWidth / 3) * 110 / 140;

			// 图标
			if (StringUtils.isImageUrl(menuItemEntity.getTopImage())) {
				// The top image is made a square of a quarter of the tile height and pinned to the
				// top-right corner, whether its load fails or succeeds. For a 282 tile that is 70
				// by 70.
				imageLoader.displayImage(menuItemEntity.getTopImage(),
						viewContent.imgTop, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								if (view != null) {
									int viewWith = height / 4;
									RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
											viewWith, viewWith);
									layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									view.setLayoutParams(layoutParams2);
								}

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (view != null && loadedImage != null) {
									int viewWith = height / 4;
									RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
											viewWith, viewWith);
									layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
									view.setLayoutParams(layoutParams2);
								}

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				// Cancelling the pending load matters for recycled views, where an earlier row's
				// download could otherwise finish into this view.
				imageLoader.cancelDisplayTask(viewContent.imgTop);
				viewContent.imgTop.setImageDrawable(null);
			}

			// The tip badge shows only when the item has an image URL and its tip flag is "1". It
			// sits below and to the right of the icon, three eighths of the tile height wide and
			// one eighth high, so 105 by 35 for a 282 tile.
			if (StringUtils.isImageUrl(menuItemEntity.getTipsImage()) && "1".equals(menuItemEntity.getTipUsed())) {
				viewContent.imgTip.setVisibility(View.VISIBLE);
				imageLoader
						.displayImage(menuItemEntity.getTipsImage(),
								viewContent.imgTip, options,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
										if (view != null) {
											int viewHeight = height / 8;
											RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
													viewHeight * 3,
													viewHeight);
											layoutParams
													.addRule(
															RelativeLayout.BELOW,
															R.id.imageview);
											layoutParams
													.addRule(
															RelativeLayout.RIGHT_OF,
															R.id.imageview);
											view.setLayoutParams(layoutParams);
										}
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										if (view != null && loadedImage != null) {
											int viewHeight = height / 8;
											RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
													viewHeight * 3,
													viewHeight);
											layoutParams
													.addRule(
															RelativeLayout.BELOW,
															R.id.imageview);
											layoutParams
													.addRule(
															RelativeLayout.RIGHT_OF,
															R.id.imageview);
											view.setLayoutParams(layoutParams);
										}
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
									}
								});
			} else {
				// Without a tip, the placeholder keeps the same footprint but is made INVISIBLE
				// rather than GONE, so the space stays reserved and tiles line up.
				viewContent.imgTip.setImageResource(R.drawable.occupy_space);
				int viewHeight = height / 8;
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(viewHeight * 3,
						viewHeight);
				layoutParams3.addRule(RelativeLayout.BELOW, R.id.imageview);
				layoutParams3.addRule(RelativeLayout.RIGHT_OF, R.id.imageview);
				viewContent.imgTip.setLayoutParams(layoutParams3);
				viewContent.imgTip.setVisibility(View.INVISIBLE);
			}

		} else {
			// Four tiles per row with a 120:100 ratio. For example, a 1080-pixel screen gives 270
			// * 100 / 120 = 225.
			height = (screenWidth / 4) * 100 / 120;
		}

		// 设置View的高度
		ViewGroup.LayoutParams params = viewContent.relativeLayout
				.getLayoutParams();
		params.height = height;
		viewContent.relativeLayout.setLayoutParams(params);

		// 设置ImageView的大小
		int viewWith = height - 50;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewContent.imageView
				.getLayoutParams();
		layoutParams.width = viewWith;
		layoutParams.height = viewWith;
		viewContent.imageView.setLayoutParams(layoutParams);

		final String name;
		final String act;// url 网址 ，proto 进入Activity
		final String img;
		final String url;
		final String proto;

		name = menuItemEntity.getName();
		act = menuItemEntity.getAct();
		img = menuItemEntity.getImg();
		url = menuItemEntity.getUrl();
		proto = menuItemEntity.getProto();

		if (StringUtils.isImageUrl(img)) {
			imageLoader.displayImage(img, viewContent.imageView, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// After loading, the icon is capped at four sevenths of the tile
							// height. In the more menu the bitmap height is first scaled by 8/15,
							// and an image under the cap gets two sevenths of the tile height;
							// otherwise it keeps its own height. Example: a 225 tile gives a cap
							// of 128, so a 100-pixel bitmap shows at 100 by 100 and a 200-pixel
							// one at 128 by 128. In the more menu, a 282 tile gives 161, and a
							// 300-pixel bitmap scales to 160 and falls back to 80 by 80.
							if (view != null && loadedImage != null) {
								int viewWith = height * 4 / 7;
								int imgHeight;
								if (fromMoreMenu) {
									imgHeight = loadedImage.getHeight() * 8 / 15;
								} else {
									imgHeight = loadedImage.getHeight();
								}
								if (viewWith < imgHeight) {
									RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
											viewWith, viewWith);
									layoutParams2
											.addRule(RelativeLayout.CENTER_HORIZONTAL);
									view.setLayoutParams(layoutParams2);
								} else {
									RelativeLayout.LayoutParams layoutParams2;
									if (fromMoreMenu) {
										layoutParams2 = new RelativeLayout.LayoutParams(
												height * 2 / 7, height * 2 / 7);
									} else {
										layoutParams2 = new RelativeLayout.LayoutParams(
												imgHeight, imgHeight);
									}
									layoutParams2
											.addRule(RelativeLayout.CENTER_HORIZONTAL);
									view.setLayoutParams(layoutParams2);
								}

							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			// Clearing the drawable stops a recycled row from showing the previous item's icon.
			viewContent.imageView.setImageDrawable(null);
		}
		viewContent.textView.setText(StringUtils.isNotEmpty(name) ? name : "");

		if (fromMoreMenu) {
			viewContent.tvDesc.setText(StringUtils.isNotEmpty(desc) ? desc : "");
		} else {
			// Outside the more menu the description is removed entirely, so it takes no space.
			viewContent.tvDesc.setVisibility(View.GONE);
		}

		// A new listener is set on every bind, so the captured act, url, proto and entity belong
		// to the row now shown.
		viewContent.relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isNetworkConnect = NetworkUtil.isConnect(context);
				if (!isNetworkConnect) {
					ToastHelper.showMsg(context,
							context.getString(R.string.network_anomaly), false);
				} else {

					// act selects the behaviour: "url" opens a web page, "proto" starts an
					// activity by class name, and any other value does nothing.
					if ("url".equals(act)) {
						if (fromMoreMenu) {
							// Both the in-memory item and its copy in the list stored under
							// "firstLoad" get tip flag "0". The nested loop stops at the first
							// item with the same id, and the whole list is then saved back.
							menuItemEntity.setTipUsed("0");
							List<MoreMenuEntity> moreMenuEntities = SharePreferenceHelper.getMoreMenuList(context, "firstLoad");
							boolean breakOut = false;
							for (int i = 0; i < moreMenuEntities.size(); i++) {
								MoreMenuEntity moreMenuEntity = moreMenuEntities.get(i);
								for (int j = 0; j < moreMenuEntity.getAttr().size(); j++) {
									MenuItemEntity entity = (MenuItemEntity) moreMenuEntity.getAttr().get(j);
									if (menuItemEntity.getId() == entity.getId()) {
										((MenuItemEntity) moreMenuEntities.get(i).getAttr().get(j)).setTipUsed("0");
										breakOut = true;
										break;
									}
								}
								if (breakOut) {
									break;
								}
							}
							SharePreferenceHelper.saveMoreMenuList(context, moreMenuEntities, "firstLoad");
						}
						outToWebView(url, name);
					} else if ("proto".equals(act)) {
						Intent intent;
						try {
							// proto must be a fully qualified class name. A blank value and a name
							// that cannot be loaded both show a server-data error toast instead of
							// starting anything.
							if (StringUtils.isNotEmpty(proto)) {
								intent = new Intent(context, Class
										.forName(proto.trim()));

								context.startActivity(intent);
							} else {
								ToastHelper.showMsg(context, "服务器数据有误", false);
							}

						} catch (ClassNotFoundException e) {
							ToastHelper.showMsg(context, "服务器数据有误", false);
						}
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row; it lives in the row's tag and is reused
	 * whenever the row is recycled.
	 */
	static class HolderViewStatic {
		RelativeLayout relativeLayout;
		ImageView imageView;
		ImageView imgTip;
		ImageView imgTop;
		TextView textView;
		TextView tvDesc;
	}

	/**
	 * 跳转到webview
	 * 
	 * @param website
	 * @param title
	 */
	private void outToWebView(String website, String title) {

		// The web address travels as the addr extra, the tile name as title, and the integer 1 as
		// isloading.
		Intent intent = new Intent(context, SettingPolicyActivity.class);
		intent.putExtra("addr", website);
		intent.putExtra("title", title);// 标题
		intent.putExtra("isloading", 1);// 是否带进度条
		context.startActivity(intent);
	}

	public static Uri getResourceUri(int resId) {
		return Uri.parse("android.resource://cn.net.renrelin/2130837858");
	}

}
