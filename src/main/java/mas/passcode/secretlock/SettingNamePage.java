/*
 * Settings screen for a name option: it shows and flips an on/off flag stored as CHK_ENABLE_NAME
 * in the default shared preferences, and lets the user pick a color saved as SET_NAME_COLOR.
 * onCreate inflates the layout, applies the asset font to the text views in idss, sets the check
 * image from the stored flag and wires the two row click handlers. The sharedPrefs field it sets
 * is then used by both handlers and by the color dialog.
 */
package mas.passcode.secretlock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingNamePage extends Activity {

	SharedPreferences sharedPrefs;
	ImageView btnEna;
	RelativeLayout redEnable,relColor,relSetName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_page_name);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);


		
		// This runs after setContentView because viewTypeface looks each id up in the inflated
		// layout. idss is already filled here, since field initializers run when the activity is
		// constructed, before onCreate.
		for(int i=0;i<idss.length;i++)
		{
		viewTypeface(idss[i]);
		}


		relSetName = (RelativeLayout) findViewById(R.id.relSetName);
		relColor = (RelativeLayout)findViewById(R.id.relSetNameColor);


		btnEna=(ImageView)findViewById(R.id.btnSetNameEnOnOff);
		redEnable=(RelativeLayout)findViewById(R.id.relSetNameEn);
		
		// An unset flag reads as 1, so the option starts out enabled and shows the check image.
		int st=sharedPrefs.getInt("CHK_ENABLE_NAME", 1);
		if(st==1)
		{
			btnEna.setImageResource(R.drawable.check);	
		}
		else
		{
			btnEna.setImageResource(R.drawable.uncheck);
		}

		redEnable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// The handler reads the stored value rather than the image, so the flip follows
				// preferences. With the key unset, the default 1 makes the first tap store 0.
				if(sharedPrefs.getInt("CHK_ENABLE_NAME",1)==1)
				{
					editor.putInt("CHK_ENABLE_NAME", 0);
					btnEna.setImageResource(R.drawable.uncheck);	
				}
				else
				{
					editor.putInt("CHK_ENABLE_NAME", 1);
					btnEna.setImageResource(R.drawable.check);	
				}
				// commit writes synchronously, so the new value is saved before the handler
				// returns.
				editor.commit();
			}
		});

		relColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				colorpicker();
			}
		});



		
		
	}
	public void colorpicker()
	{
		// The dialog opens at Color.BLUE rather than the saved color. onOk stores the chosen
		// packed ARGB int, and cancel leaves SET_NAME_COLOR unchanged.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this,  Color.BLUE, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
				// cancel was selected by the user
			}

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// color is the color selected by the user.



				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putInt("SET_NAME_COLOR", color);
				editor.commit();
			}
		});

		dialog.show();
	}

	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no active network, which yields false. A
		// link that is still connecting already counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}


	public void viewTypeface(int ids)
	{

	TextView view=(TextView)findViewById(ids);
	// The font is loaded from assets anew on every call, once per id in idss.
	Typeface font=Typeface.createFromAsset(getAssets(), "FONT1.TTF");
	view.setTypeface(font);
	}


	/**
	 * Each id must name a TextView in settings_page_name, or the cast or setTypeface in
	 * viewTypeface fails.
	 */
	int idss[]={R.id.txtNavText,R.id.txtSetNameEnT,R.id.txtSetNameEnChk,R.id.txtSetName,R.id.txtSetNameChk,R.id.txtSetNameColor,R.id.txtSetNameColorChk};
}
