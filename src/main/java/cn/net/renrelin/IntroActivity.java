/*
 * Shows five full-screen tutorial images in a ViewPager with a circle page indicator, and makes
 * the skip button visible only on the last page. Pressing skip stores 1 under "Wei_Town" in
 * preferences, opens MainActivity and closes the tutorial. The back key does nothing here except
 * log.
 */
package cn.net.renrelin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lantebex.app.adapter.IntroAdapter;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.widget.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "IntroActivity";
	private List<Integer> datas;
	private IntroAdapter adapter;
	private ViewPager viewPager;
	private CirclePageIndicator circlePageIndicator;
	private Button btnSkip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		prepareView();
	}

	private void prepareView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		circlePageIndicator = (CirclePageIndicator) findViewById(R.id.circlePageIndicator1);
		btnSkip = (Button) findViewById(R.id.btn_skip);
		btnSkip.setOnClickListener(this);
		datas = new ArrayList<Integer>();
		datas.add(R.drawable.tutorial_background_01);
		datas.add(R.drawable.tutorial_background_02);
		datas.add(R.drawable.tutorial_background_03);
		datas.add(R.drawable.tutorial_background_04);
		datas.add(R.drawable.tutorial_background_05);
		adapter = new IntroAdapter(datas, getApplicationContext());
		viewPager.setAdapter(adapter);
		circlePageIndicator.setViewPager(viewPager);
		// The page listener is registered on the indicator, which is bound to the pager on the
		// line above.
		circlePageIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						Log.w(TAG, "index:" + position);
						// 4 is the index of the fifth and last drawable in datas, so adding or
						// removing pages means changing this number.
						if (position == 4) {
							btnSkip.setVisibility(View.VISIBLE);
						} else {
							btnSkip.setVisibility(View.INVISIBLE);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	@Override
	void backClicked() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_skip:
			// The flag is written before MainActivity starts, and finish removes the tutorial from
			// the back stack.
			SharePreferenceHelper.setIntValue(getApplicationContext(), "Wei_Town", 1);
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Does not call super, so the back key neither closes the tutorial nor returns to an
		// earlier screen.
		Log.e(TAG, "Don't go back");
	}

}
