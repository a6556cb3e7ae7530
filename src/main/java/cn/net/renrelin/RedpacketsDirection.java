/*
 * A static help screen for red packets: it loads its layout, sets the title and closes itself when
 * the back button is pressed.
 */
package cn.net.renrelin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RedpacketsDirection extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpackets_direction);
		((TextView) findViewById(R.id.tv_title))
				.setText("红包说明");
		((Button)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});

	}

	@Override
	void backClicked() {
		// Sets the flag inherited from BaseActivity; what it allows is decided there.
		isBackAllowed = true;
	}
}
