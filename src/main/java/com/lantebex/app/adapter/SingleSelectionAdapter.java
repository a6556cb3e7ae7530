/*
 * Text rows for SingleSelectionEntity items, taking each row's text from the entity's name.
 */
package com.lantebex.app.adapter;

import android.content.Context;

import com.lantebex.app.entity.caldavo.SingleSelectionEntity;

import java.util.List;

/**
 * Choices of a SingleSelectionSpinnerDialog; each row shows the entry's name.
 */
public class SingleSelectionAdapter extends TextRowAdapter<SingleSelectionEntity> {

	public SingleSelectionAdapter(Context context, List<SingleSelectionEntity> data) {
		super(context, data);
	}

	@Override
	protected String getText(SingleSelectionEntity entity) {
		// A null entry shows as an empty row.
		return entity == null ? "" : entity.getName();
	}

}
