/*
 * One wait step of the refresh loop. On a background thread it sleeps MainActivity.PERIOD
 * milliseconds, then posts DONE to the given handler if MainActivity.stop was clear when the step
 * began. Each step needs a new instance.
 */
package tellaNix.ninjasecuritymonitor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class Timer extends AsyncTask<Void,Void,Void> 
	{
		private Handler 	threadHandler;
		Context 			mContext;
		MainActivity 		MainA = new MainActivity();
		
		public Timer(Context context,Handler mHandler)
		{
			threadHandler 	= mHandler;
			mContext 		= context;			
		}

		@Override
		protected Void doInBackground(Void... v) 
		{
			if(!MainActivity.stop)
			{
				try { Thread.sleep(MainActivity.PERIOD); } 
				catch (InterruptedException e) { e.printStackTrace();}
				Message.obtain(threadHandler, MainActivity.DONE,"").sendToTarget();
			}
			
			return null;
		}
		

	}
