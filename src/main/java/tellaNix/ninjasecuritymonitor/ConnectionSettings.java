/*
 * Edits the FTP connection settings. The username, password, server address and port are kept as
 * strings in a private shared preferences file, under the keys user, pass, ip and port. onCreate
 * fills the four text fields from that file and onStop writes them back. MainActivity reads the
 * same file and keys to connect.
 */
package tellaNix.ninjasecuritymonitor;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

public class ConnectionSettings extends ActionBarActivity implements View.OnClickListener {

	/**
	 * MainActivity reads this name through an instance of this class, so both screens open the
	 * same preferences file.
	 */
	public final String PREFS_NAME = "MyPrefsFile";
	EditText txtUsername;
	EditText txtPassword;
	EditText txtServerIP;
	EditText txtPort;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connection_settings);
		
		txtUsername = (EditText)findViewById(R.id.txtUsername);
		txtUsername.setOnClickListener(this);
		
		txtPassword = (EditText)findViewById(R.id.txtPassword);
		txtPassword.setOnClickListener(this);
		
		txtServerIP = (EditText)findViewById(R.id.txtServerIP);
		txtServerIP.setOnClickListener(this);
		
		txtPort = (EditText)findViewById(R.id.txtPort);
		txtPort.setOnClickListener(this);
		
		// Keys that were never saved read as empty strings, so the first visit shows blank fields.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		txtUsername.setText(settings.getString("user", ""));
		txtPassword.setText(settings.getString("pass", ""));
		txtServerIP.setText(settings.getString("ip", ""));
		txtPort.setText(settings.getString("port", ""));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it exists.
		getMenuInflater().inflate(R.menu.connection_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		
	}
	/**
	 * There is no save button: the values are stored whenever this screen stops being visible,
	 * including when it is left with Back. commit writes synchronously, before onStop returns.
	 */
	@Override
	  protected void onStop(){
	   super.onStop();

	   // Save the entered connection settings.
	   SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	   SharedPreferences.Editor editor = settings.edit();
	   editor.putString("user", txtUsername.getText().toString());
	   editor.putString("pass", txtPassword.getText().toString());
	   editor.putString("ip", txtServerIP.getText().toString());
	   // The port is stored as raw text, and MainActivity turns it into a number with
	   // Integer.parseInt.
	   editor.putString("port", txtPort.getText().toString());

	   // Commit the edits!
	   editor.commit();
	 }

}
