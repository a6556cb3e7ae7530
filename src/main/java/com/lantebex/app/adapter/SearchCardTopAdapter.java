package com.lantebex.app.adapter;

import android.content.Context;

import com.lantebex.app.entity.TopSearchResp;

import java.util.List;

/**
 * Hot search keywords; each row shows the entry's key.
 */
public class SearchCardTopAdapter extends TextRowAdapter<TopSearchResp> {

	public SearchCardTopAdapter(Context context, List<TopSearchResp> data) {
		super(context, data);
	}

	@Override
	protected String getText(TopSearchResp resp) {
		return resp == null ? "" : resp.getKey();
	}

}
