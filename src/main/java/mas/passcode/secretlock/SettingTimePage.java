/*
 * Settings screen for a time display: it flips an on/off flag CHK_ENABLE_TIME, stores the spinner
 * choice as SET_TIME_FORMATE and saves a picked color as SET_TIME_COLOR, all in the default shared
 * preferences. onCreate inflates the layout, applies the asset font, and restores the check image
 * and spinner position from stored values. It then wires the row, spinner and color handlers,
 * which write back through the shared sharedPrefs field.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingTimePage extends Activity {
	SharedPreferences sharedPrefs;
	ImageView btnEna;
	RelativeLayout redEnable,relColor;
	private Spinner spinner1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_page_time);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		for(int i=0;i<idss.length;i++)
		{
		viewTypeface(idss[i]);
		}

		btnEna=(ImageView)findViewById(R.id.btnSetTimeEnOnOff);
		redEnable=(RelativeLayout)findViewById(R.id.relSetTimeEn);
		
		// An unset flag reads as 1, so the time option starts out enabled.
		int st=sharedPrefs.getInt("CHK_ENABLE_TIME", 1);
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
				// This uses the same default 1 as onCreate, so an unset key flips to 0 on the
				// first tap.
				if(sharedPrefs.getInt("CHK_ENABLE_TIME",1)==1)
				{
					editor.putInt("CHK_ENABLE_TIME", 0);
					btnEna.setImageResource(R.drawable.uncheck);	
				}
				else
				{
					editor.putInt("CHK_ENABLE_TIME", 1);
					btnEna.setImageResource(R.drawable.check);	
				}
				editor.commit();
			}
		});

		relColor = (RelativeLayout) findViewById(R.id.relSetTimeColor);
        String[] arr={"12 hours","24 hours"};
        spinner1=(Spinner)findViewById(R.id.spinner1);
        // The stored value is a 0-based spinner position, and with nothing saved it selects the
        // first entry. The selection is set before the listener is attached.
        spinner1.setSelection(sharedPrefs.getInt("SET_TIME_FORMATE",0));
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// arg2 is the 0-based position of the chosen entry, so picking the second item
				// stores 1. onCreate feeds that value back to setSelection on the next visit.
				editor.putInt("SET_TIME_FORMATE", arg2);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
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
		// The dialog opens at Color.BLUE, not at the stored color. onOk saves the chosen packed
		// ARGB int, and cancel writes nothing.
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this,  Color.BLUE, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
				// cancel was selected by the user
			}

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				// color is the color selected by the user.



				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putInt("SET_TIME_COLOR", color);
				editor.commit();
			}
		});

		dialog.show();
	}

	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which yields false. A
		// connecting link counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	
	/**
	 * ArrayAdapter for spinner strings that also keeps the array it was given in spinnerValues.
	 */
	public class MyAdapter extends ArrayAdapter<String>{

	    String[] spinnerValues;
	    public MyAdapter(Context context, int textViewResourceId,   String[] objects) {
	        super(context, textViewResourceId, objects);
	        spinnerValues=objects;
	    }
	}


	public void viewTypeface(int ids)
	{

	TextView view=(TextView)findViewById(ids);
	// FONT1.TTF is reloaded from assets on each call. Each id in idss must be a TextView of
	// settings_page_time.
	Typeface font=Typeface.createFromAsset(getAssets(), "FONT1.TTF");
	view.setTypeface(font);
	}


	/**
	 * Filled at construction, before onCreate iterates over it.
	 */
	int idss[]={R.id.txtNavText,R.id.txtSetTimeEnT,R.id.txtSetTimeEnChk,R.id.txtSetTimeColor,R.id.txtSetTimeColorChk};
}
