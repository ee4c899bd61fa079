/*
 * Posts local reminders from the JSON file NotificationCfg.txt while the app's process is in the
 * background. Type 2 entries fire a set number of minutes after the app goes to the background.
 * Type 1 entries carry a five-field schedule and wait in a priority queue ordered by their next
 * time. A runnable re-posted every minute checks the process state and shows due queue entries. On
 * entering the background it schedules the type 2 reminders and cancels them when the app returns.
 * Times before 8:00 move to 8:00, and tapping a reminder opens the GameClient activity.
 */
package com.jallevio.gameclient;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Stack;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NotificationService extends Service{

	/**
	 * Milliseconds between checks; the due window in checkTimeNotification is slightly wider.
	 */
	private int m_checkTime = 60000;
	private Handler m_handler = new Handler();
	/**
	 * State seen on the previous check, so setOffline acts only on a change.
	 */
	private boolean m_offline = false;
	/**
	 * Offline runnables posted since the last clear, so clearAllDelay can cancel them, including
	 * ones that re-posted themselves.
	 */
	private Stack<Runnable> m_delayRunnableStk = new Stack<Runnable>();
	private PriorityQueue<NotificationTimeArrive> m_notiQueue = new PriorityQueue<NotificationTimeArrive>();
	private Vector<NotificationTimeArrive> m_offlineStarNoti = new Vector<NotificationTimeArrive>();
	 private NotificationManager m_notiMgr;
		//构建信息栏  初始化
		NotificationCompat.Builder m_builder;
	
	private Runnable m_checkTimeArrive = new Runnable() {		
		@Override
		public void run() {
			try {
				// Re-posted first so a failure later in the tick does not stop the periodic check;
				// exceptions are swallowed.
				m_handler.postDelayed(this, m_checkTime);	
				boolean  bBack = isBackground();
				if (bBack)
				{
					checkTimeNotification();
				}
				setOffline(bBack);
			} catch (Exception e) {
			}		
		}
	};
	
		
	
	private void checkTimeNotification()
	{
		Calendar now = Calendar.getInstance();
		// Entries come in time order and the loop stops at the first future one, since all later
		// ones are later still.
		while(0 != m_notiQueue.size())
		{
			NotificationTimeArrive cur = m_notiQueue.peek();
			int hour = cur.nextNotiTime.get(Calendar.HOUR_OF_DAY);
			// Times before 8:00 move to 8:00 the same day; the entry is taken out and re-added
			// because a PriorityQueue does not reorder an element whose key changed.
			if(hour >= 0 && hour < 8)
			{
				cur.nextNotiTime.set(Calendar.HOUR_OF_DAY, 8);
				cur.nextNotiTime.set(Calendar.MINUTE, 0);
				m_notiQueue.poll();
				m_notiQueue.add(cur);
				continue;
			}
			Calendar preNow = Calendar.getInstance();
			// The window is one minute plus one millisecond, a little wider than the check
			// interval; an entry that came due earlier than that, for example while the app was in
			// front, is advanced or dropped unseen.
			preNow.add(Calendar.MINUTE, -1);     
			preNow.add(Calendar.MILLISECOND, -1);
			if(cur.nextNotiTime.before(now) && cur.nextNotiTime.after(preNow))
			{
				showIntentActivityNotify(cur.title, cur.context, cur.id);
			}
			if(cur.nextNotiTime.before(now))
			{
				m_notiQueue.poll();
				// calNextNotiTime returning false drops the entry for good.
				if(cur.calNextNotiTime())
					m_notiQueue.add(cur);
			}
			else
				break;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		createNotification();
		// Scheduled before the file is read so the check runs even when the file is missing or
		// malformed.
		m_handler.postDelayed(m_checkTimeArrive, m_checkTime);
		try{
			FileInputStream in = openFileInput("NotificationCfg.txt");
			ByteArrayOutputStream bout = new ByteArrayOutputStream();   
	        byte [] buffer = new byte [1024];   
	        int len;   
	        while((len=in.read(buffer))!=-1){   
	        	bout.write(buffer,0,len);   
	        }             
	        bout.close();      
	        in.close();
	        byte [] content = bout.toByteArray();        
	        String notiCon = new String(content);     
			JSONObject data = new JSONObject(notiCon);
			JSONArray array =  data.getJSONArray("notification");
			// An exception on any entry ends the loop; entries queued before it stay.
			for(int i = 0; i < array.length(); i++)
			{
				NotificationTimeArrive tmp = new NotificationTimeArrive();
				tmp.id = array.getJSONObject(i).getInt("id");
				tmp.title = array.getJSONObject(i).getString("title");
				tmp.context = array.getJSONObject(i).getString("context");
				tmp.iconName = array.getJSONObject(i).getString("iconName");
				tmp.repeatMonth = false;
				tmp.repeatWeek = false;
				int type = array.getJSONObject(i).getInt("type");
				if(type == 2)//offline time arrive
				{
					// For type 2, time is the minutes to wait after entering the background.
					tmp.minute = array.getJSONObject(i).getInt("time");
					m_offlineStarNoti.add(tmp);
				}
				else if(type == 1)
				{
					String time = array.getJSONObject(i).getString("time");//"月-周-天-时-分"
					// The string has two-digit fields at indexes 0, 3, 6, 9 and 12; a first field
					// starting with '9' sets monthly repetition, a third field starting with '9'
					// sets weekly, and those fields become "01" for parsing. Example:
					// "99-03-99-20-30" becomes "01-03-01-20-30" with both flags set.
					if(time.charAt(0) == '9' && time.charAt(6) == '9')
					{
						tmp.repeatMonth = true;
						tmp.repeatWeek = true;
						time = "01" + '-'+time.substring(3, 5) + '-' + "01" + time.substring(8);
					}
					else if(time.charAt(0) == '9')
					{
						tmp.repeatMonth = true;
						time = "01" + time.substring(2);
					}
					else if(time.charAt(6) == '9')
					{
						tmp.repeatWeek = true;						
						time = time.substring(0, 6) + "01" + time.substring(8);
					}		
					// After the current year is prefixed, F reads the second field as day of week
					// in month and W reads the third as week of month; the second field is then
					// also set as DAY_OF_WEEK.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-FF-WW-HH-mm");   
					Calendar nextCal = Calendar.getInstance();
					Calendar now = Calendar.getInstance();
					String parseStr = String.valueOf(now.get(Calendar.YEAR)) + "-" + time; 
					Date nextDate = sdf.parse(parseStr);	
					nextCal.setTime(nextDate);				
					nextCal.set(Calendar.DAY_OF_WEEK, Integer.valueOf(time.substring(3, 5)));

					tmp.nextNotiTime = nextCal;
					// Entries with neither repeat flag are queued only if the date still falls in
					// the given month (MONTH is 0-based); otherwise they are dropped.
					if(tmp.repeatMonth || tmp.repeatWeek || nextCal.get(Calendar.MONTH) + 1 == Integer.valueOf(time.substring(0,2)))
					{
						m_notiQueue.add(tmp);
					}
				}
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Class<?> mainClass = getGameClientClass();
		if(mainClass == null)
		{
			// Without a GameClient subclass among the declared activities, the service asks not to
			// be restarted after the system kills it.
			return Service.START_NOT_STICKY;
		}
		return Service.START_STICKY;
	}
		
	@Override
	public void onDestroy() {
		// Cancels the minute check and pending offline reminders so nothing runs after the service
		// is gone.
		m_handler.removeCallbacks(m_checkTimeArrive);
		clearAllDelay();
		super.onDestroy();
    	
    }
	
	private void clearAllDelay()
	{
		while(0 != m_delayRunnableStk.size())
		{
			m_handler.removeCallbacks(m_delayRunnableStk.pop());
		}
	}
	
	private void setOffline(boolean offline)
	{
		if(offline)
		{
			// Scheduling happens only on the change into the background, so later checks do not
			// post duplicates; 30 minutes gives a delay of 1800000 ms.
			if(!m_offline)
			{
				for(int i = 0; i < m_offlineStarNoti.size(); i++)
				{	
					OfflineNotification tmp = new OfflineNotification(m_offlineStarNoti.get(i));
					m_handler.postDelayed(tmp, m_offlineStarNoti.get(i).minute * 60000);
					m_delayRunnableStk.add(tmp);
				}	
			}
		}
		else
		{
			// Returning to the front cancels reminders not yet shown; the next change to
			// background schedules them anew.
			clearAllDelay();
		}
		m_offline = offline;
	}
	
	private class OfflineNotification implements Runnable
	{
		private NotificationTimeArrive m_context;
		public OfflineNotification(NotificationTimeArrive context)
		{
			m_context = context;
		}
		@Override
		public void run() {
			try {
				Calendar now = Calendar.getInstance();
				int curHour = now.get(Calendar.HOUR_OF_DAY);
				int minute = now.get(Calendar.MINUTE);
				if(curHour >= 0 && curHour < 8)
				{
					// Re-posts itself to fire at 8:00; at 5:20 the delay is (8-5-1) hours plus 40
					// minutes, seconds ignored.
					m_handler.postDelayed(this, (8 - curHour - 1) * 60 * 60000 + (60 -minute) * 60000);
				}
				else
				{
					showIntentActivityNotify(m_context.title, m_context.context, m_context.id);
				}		
			} 
			catch (Exception e) {
			}				
		}
	}
	
	/**
	 * nextNotiTime is set only for type 1 entries, the only ones compared in the queue.
	 */
	private class NotificationTimeArrive implements Comparable< NotificationTimeArrive >
	{
    	public int id = 0;
    	public String title = "";
		public String context = "";
		public String iconName = "";
		public int minute = 0;
		public boolean repeatMonth = false;
		public boolean repeatWeek = false;
		public Calendar nextNotiTime;

		@Override
		public int compareTo(NotificationTimeArrive arg0) {
			return nextNotiTime.compareTo(arg0.nextNotiTime);			
		}
		
		/**
		 * Advances nextNotiTime and returns whether to requeue; with neither flag it returns
		 * false, so the entry fires once.
		 */
		public boolean calNextNotiTime()
		{
			if(repeatMonth || repeatWeek)
			{			
				if(repeatMonth && repeatWeek)
				{
					nextNotiTime.add(Calendar.WEEK_OF_MONTH, 1);
				}
				else if(repeatMonth)
				{
					int month = nextNotiTime.get(Calendar.MONTH);
					int week = nextNotiTime.get(Calendar.WEEK_OF_MONTH);
					int weekDay = nextNotiTime.get(Calendar.DAY_OF_WEEK);
					// Same week of month and weekday next month; a month past December rolls into
					// the next year because Calendar is lenient by default.
					nextNotiTime.set(Calendar.MONTH, month + 1);
					nextNotiTime.set(Calendar.WEEK_OF_MONTH, week);
					nextNotiTime.set(Calendar.DAY_OF_WEEK, weekDay);
				}
				else
				{
					int month = nextNotiTime.get(Calendar.MONTH);
					nextNotiTime.add(Calendar.WEEK_OF_MONTH, 1);
					// Repeats weekly while still in the same month, then returns false.
					return month == nextNotiTime.get(Calendar.MONTH);
				}
				return true;
			}
			return false;
		}
	}
	
	private boolean isBackground() {
		boolean bReturn = false;
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcess = am.getRunningAppProcesses();
		if (appProcess.size() == 0) {
			bReturn = false;
		} else {
			for (RunningAppProcessInfo appProcssInfo : appProcess) {
				if (appProcssInfo.processName.equals(getApplicationContext()
						.getPackageName())) {
					// Only IMPORTANCE_BACKGROUND counts; another level, or no process with the
					// package name, returns false.
					if (appProcssInfo.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
						bReturn = true;
					}
					break;
				}
			}
		}
		return bReturn;
	}
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void createNotification() {
		 m_notiMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);  
		m_builder = new NotificationCompat.Builder(this);
		// The content intent here is replaced in showIntentActivityNotify.
		m_builder
				.setContentText("")
				.setContentTitle("")
				.setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL))
			    .setWhen(System.currentTimeMillis())
			    .setPriority(Notification.PRIORITY_DEFAULT) 
			    .setOngoing(false)
			    .setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND)				
				.setSmallIcon(R.drawable.icon); 
	}
	
	
    
    public PendingIntent getDefalutIntent(int flags){
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }
    
    private Class<?> getGameClientClass() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(packageInfo != null ) {
			// Returns the first declared activity that is GameClient or extends it, or null.
			for (int i = 0; i < packageInfo.activities.length; ++i) {
				try {
					Class<?> candidateClass = Class.forName(packageInfo.activities[i].name);
					if (GameClient.class.isAssignableFrom(candidateClass)) {
						return candidateClass;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
    
		public void showIntentActivityNotify(String Title, String msg, int indexNo) {
			
	        // The one shared builder is reused, so each call overwrites the last title and text.
	        m_builder.setAutoCancel(true)// 点击后取消
	                .setContentTitle(Title)
	                .setContentText(msg)
	                .setTicker(msg);//通知首次出现在通知栏，带上升动画效果的
	        
	        Intent resultIntent = new Intent(this, getGameClientClass());// 点击打开app
	        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   
	        // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder share one pending
	        // intent.
	        PendingIntent pending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        m_builder.setContentIntent(pending);
	        // A later reminder with the same id replaces the one shown.
	        m_notiMgr.notify(indexNo, m_builder.build()); // 通过通知管理器来发起通知。如果id不同，则每click，在statu那里增加一个提示
		}
	
}
