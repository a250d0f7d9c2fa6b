/*
 * Reads the stored gender, gw_id and age back from the private First_share_memory preferences and
 * returns them as a string array; onCreate adds nothing to the superclass.
 */
package com.adsdk.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class RetrieveActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public String[] getData(){
		String[] str=new String[3];
		SharedPreferences sp = getSharedPreferences("First_share_memory",
				Activity.MODE_PRIVATE);
		String gw_id = sp.getString("gw_id", null);
		String gender = sp.getString("gender", null);
		int age = sp.getInt("age", 0);
		Log.d("Retriving", " "+gw_id+" "+gender+" ");
		str[0]= gender;
		str[1]=gw_id;
		// The order is gender, gw_id, age; missing strings stay null, and a missing age becomes
		// "0".
		str[2]=String.valueOf(age);
		return str;
		
		
	}
	
}
