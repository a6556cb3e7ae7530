/*
 * Shows one vote and submits the user's choices. onCreate calls vote with an empty id list, which
 * only loads the vote. Each successful response rewrites the title, the content and the item rows,
 * and clears the check marks. The submit button collects the checked rows' item ids and sends them
 * through the same vote method. Once any response has arrived, leaving the screen returns tid and
 * isread to MsgCenterActivity as the result.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lantebex.app.entity.VoteInfo;
import com.lantebex.app.entity.VoteItem;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.VoteService;
import com.lantebex.app.wcf.listener.GetTwoRecordListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家投票（消息中心subtype 10），tid为投票id。不选选项时只读取投票，选了选项再提交
 */
public class VoteActivity extends BaseActivity implements View.OnClickListener {

	private String tid;
	/**
	 * Set on the first successful response and never reset; backClicked reports the vote as read
	 * only when this is true.
	 */
	private boolean isread = false;
	private TextView tv_vote_title;
	private TextView tv_vote_content;
	private ListView lv_vote_items;
	private ArrayAdapter<String> adapter;
	/**
	 * voteItems and itemTexts stay index-aligned, so list row i shows voteItems.get(i); onClick
	 * relies on this to turn checked positions into item ids.
	 */
	private List<VoteItem> voteItems = new ArrayList<VoteItem>();
	private List<String> itemTexts = new ArrayList<String>();
	private VoteService voteService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("投票");
		tv_vote_title = (TextView) findViewById(R.id.tv_vote_title);
		tv_vote_content = (TextView) findViewById(R.id.tv_vote_content);
		lv_vote_items = (ListView) findViewById(R.id.lv_vote_items);
		lv_vote_items.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, itemTexts);
		lv_vote_items.setAdapter(adapter);
		Button btn_vote = (Button) findViewById(R.id.btn_vote);
		btn_vote.setOnClickListener(this);

		tid = getIntent().getStringExtra("tid");
		// An empty id list means nothing is submitted, so this first call only fetches the vote.
		vote(new ArrayList<String>());
	}

	/**
	 * 提交选中的选项（为空时只读取），并刷新投票信息和各选项票数
	 */
	private void vote(final List<String> itemIds) {
		// The service is created on the first call and reused for later submissions.
		if (voteService == null) {
			voteService = new VoteService(getApplicationContext());
		}
		showLoading(getString(R.string.loading_data));
		voteService.getVoteList("", tid, itemIds,
				new GetTwoRecordListener<List<VoteItem>, VoteInfo>() {

					@Override
					public void onFinish(List<VoteItem> items, VoteInfo info) {
						hideLoading();
						isread = true;
						tv_vote_title.setText(info.getTitle());
						tv_vote_content.setText(info.getContent());
						voteItems.clear();
						voteItems.addAll(items);
						itemTexts.clear();
						for (VoteItem item : items) {
							// Each row reads name plus count, e.g. an item named A with 3 votes
							// shows as "A（3票）".
							itemTexts.add(item.getName() + "（" + item.getCount() + "票）");
						}
						// Clearing the choices after the list is rebuilt keeps old check marks
						// from applying to the refreshed rows.
						lv_vote_items.clearChoices();
						adapter.notifyDataSetChanged();
						// The success toast appears only for a real submission, not for the
						// initial read.
						if (itemIds.size() > 0) {
							ToastHelper.showMsg(VoteActivity.this, "投票成功", false);
						}
					}

					@Override
					public void onFailed(String message) {
						hideLoading();
						ToastHelper.showMsg(VoteActivity.this, message, false);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_vote:
			List<String> itemIds = new ArrayList<String>();
			// getCheckedItemPositions may return null, hence the check; positions that were never
			// checked read as false.
			SparseBooleanArray checked = lv_vote_items.getCheckedItemPositions();
			for (int i = 0; i < voteItems.size(); i++) {
				if (checked != null && checked.get(i)) {
					itemIds.add(voteItems.get(i).getId());
				}
			}
			// An empty selection is rejected here, so vote is only called from this button with at
			// least one id.
			if (itemIds.size() == 0) {
				ToastHelper.showMsg(this, "请选择投票选项", false);
			} else {
				vote(itemIds);
			}
			break;
		default:
			break;
		}
	}

	@Override
	void backClicked() {
		// While loading, a back press only hides the loading indicator; isBackAllowed is set only
		// in the other branch.
		if (isShowingLoading()) {
			hideLoading();
		} else {
			// 把已读的消息id交回消息中心
			if (tid != null && isread) {
				Intent intent = new Intent();
				intent.putExtra("tid", tid);
				intent.putExtra("isread", isread);
				// The result carries the vote id and isread under MESSAGE_RECHARGE_VOTE, and it is
				// set only once the vote has been read.
				setResult(MsgCenterActivity.MESSAGE_RECHARGE_VOTE, intent);
			}
			isBackAllowed = true;
		}
	}
}
