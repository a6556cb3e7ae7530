/*
 * Shows a paged list of red packet records for one type, which comes from the fragment arguments,
 * loaded through RedPacketsService. onCreate reads the type and builds the service and listeners.
 * onCreateView sets up a list that pulls from the end and either reattaches an existing adapter or
 * fetches the current page. Each pull-up advances the page and fetches again, and results are
 * appended to redPacketList and pushed into one adapter. A failed fetch steps the page back, and
 * item clicks open a detail screen only for type 69906.
 */
package com.lantebex.weitown.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.net.renrelin.R;
import cn.net.renrelin.RedPacketRecordDetailActivity;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshListView;
import com.lantebex.app.adapter.RedPacketListAdapter;
import com.lantebex.app.entity.caldavo.RedPacket;
import com.lantebex.app.helper.NetworkUtil;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.caldavo.RedPacketsService;
import com.lantebex.app.wcf.listener.GetMutilResultListener;

import java.util.List;

public class RedPacketRecordFragment extends BaseFragment {
	/**
	 * Argument key; onCreate reads it with getInt, so the fragment must be given arguments.
	 */
	public static final String TYPE_KEY = "type"; // 接收红包还是发放红包

	private Activity activity;
	private View contentView;
	private int type; // 接收红包或发放红包
	private ListView lvContent;
	private PullToRefreshListView prlContent;
	private RedPacketsService service;
	private RedPacketListAdapter adapter;
	private List<RedPacket> redPacketList;
	/**
	 * Page numbers start at 1. Each pull-up raises the page before requesting it, and a failure
	 * lowers it again.
	 */
	private int page = 1;// 当前页
	private int pageSize = 10;// 每页大小

	private String emptyMsgReceive; // 列表为空时提示信息，接收类型
	private String emptyMsgExpend; // 列表为空时提示信息，发送类型
	/**
	 * Ensures the loading dialog is shown only for the first request, not for later pages.
	 */
	private boolean isFirst = true;

	private AdapterView.OnItemClickListener onItemClickListener;
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt(TYPE_KEY);
		service = new RedPacketsService(getActivity());
		onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉处理
				if (NetworkUtil.isConnect(activity)) {
					// Example: page 2, pull-up makes it 3 and requests page 3; if that fails,
					// onFailed sets it back to 2.
					page++;
					getRedPacketData();
				} else {
					prlContent.onRefreshComplete();
					ToastHelper.showMsg(activity, R.string.network_connections_wrong, false);
				}
			}
		};
		onItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// 发出红包点击事件
				if (type == 69906 && position > 0 && redPacketList.size() > 0) {
					RedPacket redPacket = redPacketList.get(position - 1);
					if (null != redPacket) {
						Intent intent = new Intent(getActivity(), RedPacketRecordDetailActivity.class);
						intent.putExtra("redPacket", redPacket);
						startActivity(intent);
					}
				}
			}
		};
		emptyMsgReceive = getString(R.string.red_packet_amount_empty);
		emptyMsgExpend = getString(R.string.red_packet_use_record_empty);
		// The listeners above read activity only when an event fires, so setting it last in
		// onCreate is enough.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_red_packet_record, container, false);
		prlContent = (PullToRefreshListView) contentView.findViewById(R.id.lv_content);
		// Only pulling up from the end triggers a load; there is no pull-down refresh.
		prlContent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lvContent = prlContent.getRefreshableView();
		lvContent.setCacheColorHint(Color.WHITE);
		lvContent.setDividerHeight(0);
		if (onRefreshListener != null)
			prlContent.setOnRefreshListener(onRefreshListener);
		if (onItemClickListener != null) {
			prlContent.setOnItemClickListener(onItemClickListener);
		}
		
		// 加载数据
		if (adapter != null) {
			lvContent.setAdapter(adapter);
		} else if (NetworkUtil.isConnect(this.activity)) {
			getRedPacketData();
		}
		
		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches contentView from its parent so the same view is not left attached there.
		ViewGroup parentViewGroup = (ViewGroup) contentView.getParent();
		if (parentViewGroup != null) {
			parentViewGroup.removeView(contentView);
		}
	}

	private void getRedPacketData() {
		if (isFirst) {
			showLoading(getResources().getString(R.string.loading_data));
			isFirst = false;
		}
		service.getRedPacketList(String.valueOf(page), String.valueOf(pageSize), type,
				new GetMutilResultListener<RedPacket>() {
					@Override
					public void onFinish(List<RedPacket> data, String succString) {
						// Data is merged before the pull indicator is stopped; hideLoading is
						// called even when no dialog was shown.
						setRedPacketListData(data);
						prlContent.onRefreshComplete();
						hideLoading();
					}

					@Override
					public void onFailed(String failString) {
						ToastHelper.showMsg(activity, failString, false);
						// Keeps page at 1 or more when the first request fails.
						if (page > 1) {
							page--;
						}
						prlContent.onRefreshComplete();
						hideLoading();
					}
				});
	}

	private void setRedPacketListData(List<RedPacket> data) {
		// Null data only shows a toast; the method carries on, so the adapter still gets the empty
		// message.
		if (data == null) {
			ToastHelper.showMsg(activity, getString(R.string.no_data), false);
		}

		String emptyMsg;
		// Type 69905 uses the receive message, and any other type uses the expend message.
		if (type == 69905) {
			emptyMsg = emptyMsgReceive;
		} else {
			emptyMsg = emptyMsgExpend;
		}

		// The first result list itself becomes redPacketList, and later pages are appended to it.
		// If the first result was null, it stays null until a non-null page arrives.
		if (redPacketList == null) {
			redPacketList = data;
		} else if (data != null) {
			redPacketList.addAll(data);
		}

		// The adapter is created and set once; later calls only update its empty message and data.
		if (adapter == null) {
			adapter = new RedPacketListAdapter(activity, redPacketList, emptyMsg);
			lvContent.setAdapter(adapter);
		} else {
			adapter.setEmptyMsg(emptyMsg);
			adapter.setData(redPacketList);
		}
	}

}
