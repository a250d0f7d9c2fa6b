/*
 * Home screen whose only action is the sign-up button, which starts SignupActivity on top of it;
 * the activity keeps no state of its own.
 */
package com.main.hotspot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Button button_signup = (Button) findViewById(R.id.button_signup_home);
		button_signup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SignupActivity.class));
			}
		});
	}
}
