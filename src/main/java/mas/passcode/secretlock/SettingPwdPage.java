/*
 * Settings screen for a password option that shows and flips an on/off flag stored as
 * CHK_ENABLE_PWD in the default shared preferences. onCreate inflates the layout, applies the
 * asset font to the text views in idss, sets the check image from the stored flag and installs the
 * row click handler that flips it.
 */
package mas.passcode.secretlock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingPwdPage extends Activity {
	SharedPreferences sharedPrefs;
	ImageView btnEna;
	RelativeLayout redEnable,relPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_page_password);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		for(int i=0;i<idss.length;i++)
		{
		viewTypeface(idss[i]);
		}

		btnEna=(ImageView)findViewById(R.id.btnSetPwdEnOnOff);
		redEnable=(RelativeLayout)findViewById(R.id.relSetPwdEn);
		
		// Unlike the name and time flags, an unset value here reads as 0, so the option starts out
		// disabled and unchecked.
		int st=sharedPrefs.getInt("CHK_ENABLE_PWD", 0);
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
				// This default must match the 0 used in onCreate. With a different default, an
				// unset key would show as unchecked yet flip as if it were on.
				if(sharedPrefs.getInt("CHK_ENABLE_PWD",0)==1)
				{
					editor.putInt("CHK_ENABLE_PWD", 0);
					btnEna.setImageResource(R.drawable.uncheck);	
				}
				else
				{
					editor.putInt("CHK_ENABLE_PWD", 1);
					btnEna.setImageResource(R.drawable.check);	
				}
				editor.commit();
			}
		});

		relPwd = (RelativeLayout) findViewById(R.id.relSetPwd);
		


		
		
	}


	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null from getActiveNetworkInfo means there is no active network and gives false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	

	public void viewTypeface(int ids)
	{

	TextView view=(TextView)findViewById(ids);
	// This is called once per id in idss, and each id must be a TextView in
	// settings_page_password. The font asset is reloaded on every call.
	Typeface font=Typeface.createFromAsset(getAssets(), "FONT1.TTF");
	view.setTypeface(font);
	}


	int idss[]={R.id.txtNavText,R.id.txtSetPwdEnT,R.id.txtSetPwdEnChk,R.id.txtSetPwd,R.id.txtSetPwdChk};
}
