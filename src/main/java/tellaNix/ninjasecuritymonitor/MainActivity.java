/*
 * Shows a remote camera picture that is fetched again and again over FTP. Start reads the
 * connection settings from the shared preferences file, then a Timer task waits PERIOD
 * milliseconds and posts DONE to threadHandler. The handler runs DownloadPic, whose worker thread
 * fetches and shows the image, and its finally block posts NEXT, which launches the next Timer.
 * Stop ends the loop by setting the static stop flag, which both Timer and DownloadPic read, and
 * by clearing threadHandler's messages. The enabled states of the Start and Stop buttons mark
 * whether the loop runs, and they gate both leaving the screen and opening the settings.
 */
package tellaNix.ninjasecuritymonitor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;

public class MainActivity extends ActionBarActivity 
								implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener {	

	/**
	 * threadHandler switches on DONE and NEXT. Timer sends DONE after its wait, and DownloadPic
	 * sends NEXT when an attempt ends, whether it succeeded or failed.
	 */
	public static final int 	DONE		= 1;
	public static final int 	NEXT		= 2;
	public static final int		STOP		= 3;
	/**
	 * Each Timer sleeps this many milliseconds before asking for a download, so one round takes
	 * about one second plus the download time.
	 */
	public static final int 	PERIOD 		= 1000; 
	private static final String AD_UNIT_ID 	= "YOUR_AD_UNIT_ID";
	//----- Amazon Ad ----------------------------	
	AdLayout adLayout;
	private static final String DEVICE_ID 	= "YOUR_TEST_DEVICE_ID";
	private InterstitialAd 		interstitial;
	
	private Timer 				timer;
	/**
	 * Static so that Timer can read it without a reference to the activity. Stop sets it to true,
	 * and both Start methods set it back to false.
	 */
	public static boolean 		stop 		= false;
	private AdView 				adView;
	
	int 		position 		= 0;
	int 		count1 			= 0;
	int 		count 			= 1;
	/**
	 * Holds spinner text such as "Camera3". It names the remote folder, the remote file prefix and
	 * the local file, and the download thread reads it again on every round.
	 */
	String 		CameraFileName;
	
	Spinner 	CameraNumber;
	ArrayAdapter<String> Spinneradapter;
	
	String 		SpinSelectedItem		= "Camera1";
	ImageView 	camera;
	Button		Start;
	Button		Stop;
	TextView	lblorient;
	Bitmap 		bitmap;
	/**
	 * Used here only for its PREFS_NAME, so the reads below open the same file that
	 * ConnectionSettings writes.
	 */
	ConnectionSettings CS 				= new ConnectionSettings();
	int 		orient 					= -1;	
	String		FTP_HOST;
	/**
	 * Starts at 21 and is replaced when a non-empty port string is stored.
	 */
	int			FTP_PORT = 21;
	String	 	FTP_USER;
	String 		FTP_PASS ;
	String 		port;

	
	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there, even though Timer and the download thread post to it.
	 */
	private Handler threadHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case DONE:					
					DownloadPic();
				break;
				
				case NEXT:
					// Each NEXT builds a fresh Timer, because an AsyncTask instance can be
					// executed only once.
					timer = new Timer(getApplicationContext(),threadHandler);
					timer.execute();
					
				break;
			}	
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
        
        adLayout = new AdLayout(this);
        adLayout = (AdLayout)findViewById(R.id.AZadview);
        
        AdTargetingOptions adOptions = new AdTargetingOptions();
        adLayout.loadAd(adOptions);
		
		AppRater.app_launched(this);
		Start = (Button)findViewById(R.id.btnStart);
		Start.setOnClickListener(this);
		
		Stop = (Button)findViewById(R.id.btnStop);
		Stop.setOnClickListener(this);	
		
		lblorient = (TextView)findViewById(R.id.lblOrient);
		
		CameraNumber = (Spinner)findViewById(R.id.CamSpinner);
		Spinneradapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		Spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		CameraNumber.setAdapter(Spinneradapter);

		camera = (ImageView) findViewById(R.id.CameraImage);
		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Spinneradapter.add("Camera1");
		Spinneradapter.add("Camera2");
		Spinneradapter.add("Camera3");
		Spinneradapter.add("Camera4");
		Spinneradapter.add("Camera5");
		Spinneradapter.add("Camera6");
		// position is 0, so "Camera1" is the camera used until the spinner reports a selection.
		CameraFileName = Spinneradapter.getItem(position);
		CameraNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		    @Override
		    public void onItemSelected(AdapterView<?> parent, 
		        View view, int pos, long id) {
		        CameraFileName = CameraNumber.getSelectedItem().toString();

		    }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
		
		SharedPreferences settings = getSharedPreferences(CS.PREFS_NAME, MODE_PRIVATE);
		FTP_HOST = settings.getString("ip", "");//ip
		FTP_USER	= settings.getString("user", "");//user
		FTP_PASS = settings.getString("pass", "");//pass
		port = settings.getString("port", "");
		// An empty port falls back to 21 and shows a notice. Otherwise the text is parsed, e.g.
		// "2121" gives 2121, and text that is not a whole number makes Integer.parseInt throw
		// NumberFormatException.
		if(port.equals("")){
			FTP_PORT = 21;
			Toast.makeText(getBaseContext(),"Port is not configured. Using default port 21",Toast.LENGTH_LONG).show();
		}
		else
			FTP_PORT = Integer.parseInt(port);//port
		


	}
	
	public void displayInterstitial() {
	    if (interstitial.isLoaded()) {
	        interstitial.show();
	    }
	}


	private String getString(EditText usernamee) {
		return null;
	}


	/**
	 * Reached from onClick for the Start button. It re-reads the settings so that edits made since
	 * onCreate take effect, and marks the loop as running through the flag and the buttons. It
	 * mutes the system stream while the loop runs, then builds a new threadHandler and launches
	 * the first Timer.
	 */
	public void Start(View v)
	{
		int deviceRotation = getResources().getConfiguration().orientation;
		// Holds the screen in its current orientation family, e.g. a landscape device may flip
		// between the two landscape directions but not turn to portrait, until Stop gives rotation
		// back to the sensor.
		if(deviceRotation==Configuration.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		lblorient.setVisibility(View.VISIBLE);
		SharedPreferences settings = getSharedPreferences(CS.PREFS_NAME, MODE_PRIVATE);
		FTP_HOST = settings.getString("ip", "");//ip
		FTP_USER	= settings.getString("user", "");//user
		FTP_PASS = settings.getString("pass", "");//pass
		port = settings.getString("port", "");
		if(port.equals("")){
			FTP_PORT = 21;
			Toast.makeText(getBaseContext(),"Port is not configured. Using default port 21",Toast.LENGTH_LONG).show();
		}
		else
			FTP_PORT = Integer.parseInt(port);//port
		stop = false;
		Stop.setEnabled(true);
		Start.setEnabled(false);
		AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		// A new handler replaces the one whose messages Stop cleared. It is created here on the
		// main thread, so DownloadPic is still called from there.
		threadHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case DONE:					
						DownloadPic();
					break;
					
					case NEXT:
						timer = new Timer(getApplicationContext(),threadHandler);
						timer.execute();
						
					break;
				}	
			}
			
		};
		timer = new Timer(getApplicationContext(),threadHandler);
		timer.execute();
	}
	
	/**
	 * Restarts the loop without changing the requested orientation. onRestoreInstanceState calls
	 * it after the activity is rebuilt while monitoring was running.
	 */
	public void Start()
	{
		lblorient.setVisibility(View.VISIBLE);
		SharedPreferences settings = getSharedPreferences(CS.PREFS_NAME, MODE_PRIVATE);
		FTP_HOST = settings.getString("ip", "");//ip
		FTP_USER	= settings.getString("user", "");//user
		FTP_PASS = settings.getString("pass", "");//pass
		port = settings.getString("port", "");
		if(port.equals("")){
			FTP_PORT = 21;
			Toast.makeText(getBaseContext(),"Port is not configured. Using default port 21",Toast.LENGTH_LONG).show();
		}
		else
			FTP_PORT = Integer.parseInt(port);//port
		stop = false;
		Stop.setEnabled(true);
		Start.setEnabled(false);
		AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		threadHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case DONE:					
					DownloadPic();
				break;
				
				case NEXT:
					timer = new Timer(getApplicationContext(),threadHandler);
					timer.execute();
					
				break;
				}
				
			}
			
		};
		timer = new Timer(getApplicationContext(),threadHandler);
		timer.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	public void enableStrictMode(){
		// Allows network and disk work on the calling thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

	}
	/**
	 * Does nothing once stop is set, and then no NEXT is posted, so the loop ends here. Otherwise
	 * a new thread downloads Pics/<camera>/<camera>mon.jpg into capture/<camera>.jpg on external
	 * storage, e.g. Camera3 gives Pics/Camera3/Camera3mon.jpg and capture/Camera3.jpg, then
	 * decodes that file and shows it on the UI thread.
	 */
	public void DownloadPic() 
	{
		if(!stop)
		{
			new Thread() { public void run() {
			enableStrictMode();
			FTPClient mFTPClient = new FTPClient();
			
			try
			{
				count++;
				File root = android.os.Environment.getExternalStorageDirectory();
				File myDir = new File(root.getAbsolutePath() + "/capture/");                    
				// mkdirs does nothing when the folder already exists, so every round can call it.
				myDir.mkdirs();
				File f = new File(myDir, CameraFileName + ".jpg");

				final String path = myDir.toString() + "/" + CameraFileName + ".jpg";
				mFTPClient.connect(FTP_HOST,FTP_PORT);
				mFTPClient.login(FTP_USER, FTP_PASS);
				mFTPClient.changeDirectory("Pics");
				mFTPClient.changeDirectory(CameraFileName);
				
				mFTPClient.download(CameraFileName + "mon.jpg", f );
				// Every round overwrites the same local file. The bitmap field holds the newest
				// decode for the runnable that the UI thread runs.
				bitmap = BitmapFactory.decodeFile(path);
				runOnUiThread(new Runnable() { public void run() {
				camera.setImageBitmap(bitmap);												
				}});
				
			 }
			 catch (Exception e)
				{
				 e.printStackTrace();
				 // Errors are sorted by substrings of the exception text. A failed connection and
				 // a rejected login each get their own message, and anything else shows the
				 // exception message.
				 String error = e.toString();
				 runOnUiThread(new Runnable() { public void run() {
				 if(error.contains("failed to connect to"))
					 Toast.makeText(getBaseContext(),"Connection failed. Check IP address and try again.",Toast.LENGTH_SHORT).show();
				 else if(error.contains("Login or password incorrect"))
					 Toast.makeText(getBaseContext(),"Login failed. Verify username and password and try again.",Toast.LENGTH_SHORT).show();
				 else
					 Toast.makeText(getBaseContext(),"Download failed: " + e.getMessage(),Toast.LENGTH_SHORT).show();
				 }});
				}												 
			finally
				{
				 try { mFTPClient.disconnect(true); } catch (Exception e) {}
				 // Posted even after a failure, so the loop keeps retrying until stop is set. A
				 // failure to disconnect is swallowed so that this message is still sent.
				 Message.obtain(threadHandler, NEXT,"").sendToTarget();
				}
			}}.start();
		}

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			switch (item.getItemId()) {
	            case R.id.action_settings:

	                  
	                    // Settings open only while monitoring is stopped, that is, while Stop is
	                    // disabled. The Start methods read the stored values again when monitoring
	                    // next begins.
	                    if(Stop.isEnabled())
	                    	  Toast.makeText(getBaseContext(),"Press stop before changing settings.",Toast.LENGTH_LONG).show();
	                    else
	                    {
	                    	Intent i = new Intent(getApplicationContext(),ConnectionSettings.class);
	                    	startActivity(i);	                    	
	                    }
	            	  
	               
	                    break;
	            }
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Undoes Start: it frees rotation, swaps the buttons, unmutes the system stream, drops pending
	 * messages, cancels the current Timer and sets stop. A download already running still posts
	 * NEXT, but the Timer this creates sees stop and posts nothing.
	 */
	public void Stop(View v)
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		lblorient.setVisibility(View.INVISIBLE);
		Stop.setEnabled(false);
		Start.setEnabled(true);
		AudioManager mgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		// Passing null removes every pending message and callback on this handler.
		threadHandler.removeCallbacksAndMessages(null);
		try{
			if(timer != null)
				{
	        	timer.cancel(true);
				}		
			}
			catch (Exception e){}
		stop = true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		Spinneradapter.getItem(position);
		Spinneradapter.getItem(position);
		Spinneradapter.getItem(position);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.btnStart:
				
				Start(v);
				break;

			case R.id.btnStop:
				Stop(v);
				break;
		}
		
	}
	@Override
	  public void onBackPressed() 
	  {
		  
		  // While Stop is enabled, monitoring is running and Back only shows a notice instead of
		  // closing the screen.
		  if(Stop.isEnabled())
        	  Toast.makeText(getBaseContext(),"Press stop before exiting.",Toast.LENGTH_LONG).show();
		  else
			  finish();
	   }
	/**
	 * Re-reads the connection strings whenever the screen comes to the front. Only the port text
	 * is read here; onCreate and the Start methods turn it into FTP_PORT.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		SharedPreferences settings = getSharedPreferences(CS.PREFS_NAME, MODE_PRIVATE);
		FTP_HOST = settings.getString("ip", "");//ip
		FTP_USER	= settings.getString("user", "");//user
		FTP_PASS = settings.getString("pass", "");//pass
		port = settings.getString("port", "");
	}
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The button states record whether monitoring was running, and the spinner position keeps
        // the chosen camera.
        savedInstanceState.putBoolean("Stop", Stop.isEnabled());
        savedInstanceState.putBoolean("Start", Start.isEnabled());
        savedInstanceState.putInt("Cam", CameraNumber.getSelectedItemPosition());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Stop.setEnabled(savedInstanceState.getBoolean("Stop"));
        Start.setEnabled(savedInstanceState.getBoolean("Start"));
        CameraNumber.setSelection(savedInstanceState.getInt("Cam"));
        // An enabled Stop button means monitoring was running before the activity was rebuilt. The
        // old loop's messages and Timer are cleared, and Start() begins a new loop.
        if(Stop.isEnabled())
		{
	    	threadHandler.removeCallbacksAndMessages(null);
	    	lblorient.setVisibility(View.INVISIBLE);
	    	try{
	 	   		if(timer != null)
	        		timer.cancel(true);
	    	}
	    	catch(Exception e){}
			Start();
		}
    }
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  adLayout.destroy();
	}
}
