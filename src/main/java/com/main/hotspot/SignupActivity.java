/*
 * Runs a three-step signup screen. First the mobile number is encoded and sent to the web
 * service's mVerify action, and the returned vCode is kept. Next the pin the user types is
 * compared with that vCode. Only then does the complete button send the number, password and email
 * to the auth action. Buttons are enabled in that order, so each step relies on fields set by the
 * step before, notably the static no and vcode. Both requests run on AsyncTasks that return the
 * raw body or null. Their onPostExecute handlers parse JSON on the UI thread, dismiss the matching
 * progress dialog and re-enable controls.
 */
package com.main.hotspot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends Activity {

	protected String TAG = "SignupActivity";
	protected boolean status = false;
	WebView webview;
	Context context;
	TextView smsSent;
	ScrollView sv;
	Button btn_no, btn_verify;
	EditText editText_mobno, editText_varpin;
	Button button_complete, button_back;
	/**
	 * Verification code from the last mVerify response; onCheckClick compares the typed pin with
	 * it, and it stays null until a response parses.
	 */
	String vcode;
	
	String var_pin;
	
	protected String message;

	/**
	 * pdia belongs to the signup request and pdia1 to the verification request; each is created
	 * when its task starts and dismissed in that task's onPostExecute.
	 */
	private ProgressDialog pdia,pdia1;
	String WSUrl;
	String locAdUrl;
	protected String mob_no;
	/**
	 * Raw mobile number from the last verify click; it is static, so every instance shares it, and
	 * SignupTask sends it as the username and passes it on to the next screen.
	 */
	static String no;
	
	EditText email_edit,pass_edit, repeat_pass_edit;
	TextView textView_no; 

	protected String email;
	protected String pass;
	protected String repeat_pass;
	protected String password;
	protected String password_again;
	protected String signupStatus;

	TextView response; 

	protected Button.OnClickListener onCompleteSignup = new Button.OnClickListener() {

		public void onClick(View v) {

			// Disabled at once so a second tap cannot start another request; every failing check
			// below re-enables it, and a started request leaves it off until SignupTask answers.
			button_complete.setEnabled(false);
			boolean IsRepeatPass = false;
		
			email = email_edit.getText().toString();
			pass = pass_edit.getText().toString();
			repeat_pass = repeat_pass_edit.getText().toString();

			 if (repeat_pass != null && repeat_pass.equals(pass)) {
				 password_again = repeat_pass;
				 IsRepeatPass = true;
			 }
			 else { 
				 button_complete.setEnabled(true);
				 repeat_pass_edit.setError("Password Don't Match ");
					repeat_pass_edit.requestFocus();
			 }

			if (isValidEmail(email) && isPassValid(pass) && IsRepeatPass) {
				// call webservice to sign up
				SignupTask ST = new SignupTask();
				// user input is URL-encoded so it cannot alter the query
				String encPass = pass;
				String encPassAgain = password_again;
				String encEmail = email;
				try {
					encPass = URLEncoder.encode(pass, "UTF-8");
					encPassAgain = URLEncoder.encode(password_again, "UTF-8");
					encEmail = URLEncoder.encode(email, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, e.toString());
				}
				// The number goes in as typed, since the validator only passes ten digits; the
				// other values use their encoded forms, or the raw ones if encoding failed.
				String url = ("http://" + WSUrl + "/ws/?action=auth&authenticator=apAuthLocalUser&submit[wsLocalUsersignup]=1&ap_user[username]="
						+ no +"&ap_user[password]=" + encPass+ "&ap_user[password_again]=" 
						+ encPassAgain+ "&ap_user[email]="+ encEmail+ "&link=signup&ap_user[id]=&ap_user[remember_me]=0");
					 
				try {
					ST.execute(url);
				} catch (Exception e) {
					showAlert(); 
					e.printStackTrace();
				}
				
				// Showing the dialog after execute still works, because onPostExecute runs later
				// on this same UI thread, after this handler returns.
				pdia = new ProgressDialog(SignupActivity.this);
				pdia.setMessage("Please wait ...");
				pdia.setCanceledOnTouchOutside(false);
				pdia.show();

			}

			// These checks run even after a request has started; each failing one marks its field,
			// and since the email check comes last, the email field ends with focus when both
			// fail.
			if (isPassValid(pass) == false) {
				button_complete.setEnabled(true);
				pass_edit.setError("Invalid Password ");
				pass_edit.requestFocus();
				
			}
			if (isValidEmail(email) == false) {
				button_complete.setEnabled(true);
				email_edit.setError("Email address is Invalid");
				email_edit.requestFocus();
			}

		}
	};

	protected void onStart(){
		super.onStart();
		// context is set before showAd because the WebViewClient's toast uses it; the ad page is
		// reloaded on every start, including a return from another app.
		context = getApplicationContext();
		showAd();
		
	}
	
	protected void onStop(){
		super.onStop();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		// -----------Fetching WebService Url from Properties file---------
		Resources resources = this.getResources();
		AssetManager assetManager = resources.getAssets();
		try {
			// If the file cannot be read, WSUrl and locAdUrl stay null and the later URLs are
			// built with null in them.
			InputStream inputStream = assetManager
					.open("hotspot.properties");
			Properties properties = new Properties();
			properties.load(inputStream);
			inputStream.close();
			WSUrl = properties.getProperty("WSUrl");
			locAdUrl =  properties.getProperty("locationOwnerUrl");

		} catch (IOException e) {
			Log.e("TAG", "Failed to open microlog property file");
			e.printStackTrace();
		}

		webview = (WebView)findViewById(R.id.webview_signup);
		sv = (ScrollView) findViewById(R.id.scrollview2);

		btn_no = (Button) findViewById(R.id.button_no);
		btn_no.setOnClickListener(onverifyClick);

		editText_mobno = (EditText) findViewById(R.id.editText_no);

		btn_verify = (Button) findViewById(R.id.Submit_check);
		// Verify and complete start disabled; SMSVerification enables verify, and a matching pin
		// enables complete.
		btn_verify.setEnabled(false);
		btn_verify.setOnClickListener(onCheckClick);

		editText_varpin = (EditText) findViewById(R.id.editText_verify);

		button_complete = (Button) findViewById(R.id.button_complete);
		button_complete.setEnabled(false);
		button_complete.setOnClickListener(onCompleteSignup);

		button_back = (Button) findViewById(R.id.button_back);
		button_back.setOnClickListener(onBackClick);

		email_edit = (EditText) findViewById(R.id.editText_email);
		pass_edit = (EditText) findViewById(R.id.editText_pass);
		repeat_pass_edit = (EditText) findViewById(R.id.editText_repeat_pass);

	}
	public void showAd()
	{
		final WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAppCacheEnabled(false);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		webview.setWebChromeClient(new WebChromeClient() {
		});
		
		
		webview.setWebViewClient(new WebViewClient() {

			// If this method returns "true", the WebView assumes that the client will handle loading the URL (in this case, by calling "startActivity"), and does nothing. 
			//If it returns "false", the WebView will load the URL as usual. 
			//The default implementation always returns "false".
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any navigation inside the ad page is handed to an external viewer and this
				// screen is finished, so any form input is lost.
				Toast.makeText(context, "" + url, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				finish();
				
				return true;
			}

			
			public void onPageFinished(WebView view, String url) {
				// Scrolls sv back to the top each time the ad page finishes loading.
				sv.fullScroll(ScrollView.FOCUS_UP);

			}

			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				Log.e(TAG, "Error: " + description);
			}
		});
		
		//--Enabling Cookies---
		final CookieManager cm = CookieManager.getInstance();
		webview.loadUrl("http://"+ locAdUrl);
		cm.setAcceptCookie(true);
		
	}
	
	/**
	 * Base64-encodes the number three times, each pass encoding the UTF-8 bytes of the previous
	 * output; with Base64.DEFAULT each pass also appends a line break, which the next pass encodes
	 * too. Returns null if UTF-8 is unsupported, and a null argument throws.
	 */
	public String Encode64(String no) {
		// Encode number using BASE64
		String E_no = null;
		try {
			E_no = Base64.encodeToString(no.getBytes("UTF-8"), Base64.DEFAULT);
			E_no	= Base64.encodeToString(E_no.getBytes("UTF-8"), Base64.DEFAULT);
			E_no = Base64.encodeToString(E_no.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
		return E_no;
	}

	// ------------Alert function----------------
	public void showAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Network Error")
				.setMessage("Internet Problem !! Try After some time")
				.setIcon(R.drawable.ic_launcher)
				.setCancelable(false)
				.setNegativeButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();  // cancel is called if user presses button
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// ----mobile no verification ------
	protected Button.OnClickListener onverifyClick = new Button.OnClickListener() {
		public void onClick(final View v) {

		
			no = editText_mobno.getText().toString();
			
			if (phoneNumberValidator(no)) {
				mob_no = Encode64(no);
				try {
					// The encoded number can hold '+', '/', '=' and line breaks, so it is
					// URL-encoded before it goes into the query.
					mob_no = URLEncoder.encode(mob_no, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Log.e(TAG, e.toString());
				}
				SMSVerification SV = new SMSVerification();
				try {
                  SV.execute("http://"+ WSUrl + "/ws/?&action=mVerify&mobile_no=" + mob_no);
					
				} catch (Exception e) {
					showAlert();			
					e.printStackTrace();
				}
				
				pdia1 = new ProgressDialog(SignupActivity.this);
				pdia1.setMessage("Please wait ...");
				pdia1.setCanceledOnTouchOutside(false);
				pdia1.show();
				
				
				
			} else {
				editText_mobno.setError("Please Enter Valid Mobile Number");
				editText_mobno.requestFocus();
			}
		}
	};

	// ---Varification code ----------------
	protected Button.OnClickListener onCheckClick = new Button.OnClickListener() {
		public void onClick(View v) {

			
			var_pin = editText_varpin.getText().toString();

			// Until a verification response has parsed, vcode is null and no pin matches; on a
			// match, verify is disabled so the step cannot run again.
			if (var_pin != null && var_pin.equals(vcode)) {

			Toast toast = Toast.makeText(getApplicationContext(), "Pin Matched", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
			toast.show();
			button_complete.setEnabled(true);
			btn_verify.setEnabled(false);
				 
			}
				else {
				editText_varpin.setError("Varification Pin not Matched");
			}

		}
	};

	class SMSVerification extends AsyncTask<String, String, String> {

		
		/**
		 * Returns the body only for HTTP 200; any other status becomes an IOException so it takes
		 * the same logged path as a network failure, and the result is then null.
		 */
		protected String doInBackground(String... uri) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			String responseString = null;

			try {
				httpResponse = httpClient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					httpResponse.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Closes the connection.
					httpResponse.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
			// The client is shut down on every path, because both exceptions are caught above.
			httpClient.getConnectionManager().shutdown();
			return responseString;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null body throws before resultCode is read, so it stays 0 and ends in the network
			// alert; if the result parses but values or buffer is missing, buffer stays empty and
			// the last branch reports a verification problem, while vcode keeps its earlier value.
			int resultCode = 0;
			String status = "Status=0";
			JSONObject json;
			 String buffer="";
			try {
				if (result == null) throw new JSONException("No response"); // request failed
				json = new JSONObject(result);
				resultCode = json.getInt("result");
				JSONObject inner = json.getJSONObject("values");
				buffer = inner.getString("buffer");
				vcode = inner.getString("vCode");
				

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}

			if (resultCode == 1) {
				// For example, a buffer containing Status=0 enables the pin step and locks the
				// number button, while one containing Status=1 reports an unknown number.
				if (buffer != null && buffer.contains(status)) {// SMS sent successfully
					pdia1.dismiss();
					btn_verify.setEnabled(true);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
					builder.setTitle("Verification Pin sent")
							.setMessage("Verification pin is sent to your Mobile Number. It will delivered to you soon. \n Please Enter that Varification pin to continue")
							.setIcon(R.drawable.ic_launcher)
							.setCancelable(false)
							.setNegativeButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											}
									});
					AlertDialog alert = builder.create();
					alert.show();
					// Locking the number keeps vcode tied to the number that SignupTask will later
					// send.
					btn_no.setEnabled(false);
				}
				else if (buffer.contains("Status=1")) {// phone number does not exist
					pdia1.dismiss();
					btn_no.setEnabled(true);
					editText_mobno.setError("Phone Number does not exist, Please check number you have entered");
					editText_mobno.requestFocus();
				}
				else{  // SMS not sent properly
					pdia1.dismiss();
					btn_no.setEnabled(true);
					editText_mobno.setError("Problem verifying your Mobile number");
					editText_mobno.requestFocus();			
				}
				
			}
			else { // no answer, or an error from the server
				pdia1.dismiss();
				showAlert();
			}
		}
	}

	// ------Checking phone number----
	public boolean phoneNumberValidator(String number) {
		// Pattern for ph no validation
		String patternText = "^[789]\\d{9}$";
		// Accepts exactly ten digits starting with 7, 8 or 9: 9876543210 passes, while 12345 and
		// +919876543210 fail.
		Pattern num = Pattern.compile(patternText);
		Matcher m = num.matcher(number);
		return m.matches();
	}

	// ------ Email Validation ------------- 
	public boolean isValidEmail(String email) {
		return email.matches(
				"[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+");
	}

	// --------Password Length Validation ----------
	public boolean isPassValid(String pass) {
		// Accepts 8 to 15 characters with no space: abcdefg (7 characters) fails, abcdefgh passes,
		// and any value containing a space fails.
		if (pass == null || pass.contains(" "))
			return false;
		else if (pass.length() < 8 || pass.length() > 15)
			return false;
		else
			return true;
	}

	class SignupTask extends AsyncTask<String, String, String> {

		/**
		 * Same request flow as SMSVerification, but failures are only printed, not logged under
		 * TAG.
		 */
		protected String doInBackground(String... uri) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			String responseString = null;

			try {
				httpResponse = httpClient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = httpResponse.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					httpResponse.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Closes the connection.
					httpResponse.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();
			return responseString;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null body leaves resultCode and auth at 0 and both error texts null, so it reaches
			// the network alert.
			int resultCode = 0;
			int auth = 0;
			String email = null;
			String username_lower = null;
			JSONObject json;
			JSONObject inner;
			try {
				if (result == null) throw new JSONException("No response"); // request failed
				json = new JSONObject(result);
				resultCode = json.getInt("result");
				inner = json.getJSONObject("values");
				auth = inner.getInt("auth");
				// email and username_lower are optional and carry error text that is shown on the
				// matching field below.
				if(inner.has("email")){email = inner.getString("email");}
				if(inner.has("username_lower")){username_lower = inner.getString("username_lower");}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
			// Dismissed before any branch, so every outcome clears the dialog.
			pdia.dismiss();
			if (resultCode == 1 && auth == 1) {
				
				button_complete.setEnabled(true);
				btn_no.setEnabled(true);
				btn_verify.setEnabled(true);
				// On success the number and password are passed to FBloginActivity; NEW_TASK is
				// set because the start goes through the application context.
				Intent intent = new Intent(getApplicationContext(), FBloginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    intent.putExtra("mobile_no",no);
			    intent.putExtra("pass",pass);
			    getApplicationContext().startActivity(intent);
				finish();
		    }
			else if (username_lower == null && email == null) { // no answer, or no reason given
				button_complete.setEnabled(true);
				showAlert();
			}
			
			// These checks run even after the success or alert branch; a username message goes on
			// the mobile field, since the number is sent as the username.
			if(username_lower != null && username_lower.trim().length() != 0){
				button_complete.setEnabled(true);
				btn_no.setEnabled(true);
				btn_verify.setEnabled(true);
				
			editText_mobno.requestFocus();
				editText_mobno.setError("Error:" + username_lower);
			}
			if (email != null && email.trim().length() != 0) {
				button_complete.setEnabled(true);
				btn_no.setEnabled(true);
				// The email field takes focus last in either case; verify is re-enabled only when
				// no username message came back.
				if(username_lower != null){
					editText_mobno.requestFocus();
				}
				else{
				 btn_verify.setEnabled(true);
				}
				email_edit.requestFocus();
				email_edit.setError("Error: "+ email);
			}
		}
	}

	// ======backPress Listener===============
	protected Button.OnClickListener onBackClick = new Button.OnClickListener() {
		public void onClick(View v) {
		// Returns to MainActivity in a new task and finishes this screen, dropping any entered
		// data.
		Intent i = new Intent(SignupActivity.this,MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
			
		}
	};

}
