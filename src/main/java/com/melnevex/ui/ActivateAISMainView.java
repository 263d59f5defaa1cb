/*
 * An activity with two buttons: one shows a toast naming the network type that is available, the
 * other opens a dialog asking for a phone number. The dialog reuses the forgetpassword layout with
 * its description text replaced, and its submit button only dismisses it.
 */
package com.melnevex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melnevex.R;

public class ActivateAISMainView extends Activity {
	private static final int DIALOG_DEVICESIM = 0;
	private static final int DIALOG_ORTHERSIM = 1;

	private Button _btnDeviceSim;
	private Button _btnOrtherSim;
	private Button _btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activateais);
		initComponent();
	}

	/**
	 * Must run after setContentView, because findViewById searches the content view; called
	 * earlier, both lookups would return null and setOnClickListener would throw.
	 */
	private void initComponent() {
		_btnDeviceSim = (Button) findViewById(R.id.btnDeviceSim);
		_btnOrtherSim = (Button) findViewById(R.id.btnOrtherSim);
		_btnDeviceSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chkStatus();
			}
		});
		_btnOrtherSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_ORTHERSIM);
			}
		});
	}

	/**
	 * The managed-dialog mechanism calls this the first time showDialog is called with a given id
	 * and caches the result, so the builder below runs once per id for the activity's life. Any id
	 * other than DIALOG_ORTHERSIM returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ORTHERSIM:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Activate promotion with orther mobile");
			LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.forgetpassword, null);

			// Looked up in the inflated dialog view v, not in the activity, because the button
			// belongs to the dialog layout.
			_btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
			
			_btnSubmit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// dismissDialog keeps the cached dialog, so a later showDialog shows the same
					// instance again.
					dismissDialog(DIALOG_ORTHERSIM);
				}
				
			});
			TextView tvDescription=(TextView)v.findViewById(R.id.txtDescription);
			tvDescription.setText("Please enter your phone number");
			builder.setView(v);
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Wifi takes precedence: when both radios are available, only "Wifi" is shown. isAvailable
	 * reports whether connecting is possible, not whether the device is connected.
	 */
	void chkStatus() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		connMgr.getActiveNetworkInfo();
		// Devices without a wifi or mobile radio report no info for that type
		if (wifi != null && wifi.isAvailable()) {
			Toast.makeText(this, "Wifi", Toast.LENGTH_LONG).show();
		} else if (mobile != null && mobile.isAvailable()) {
			Toast.makeText(this, "Mobile  ", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "No Network ", Toast.LENGTH_LONG).show();
		}
	}
}
