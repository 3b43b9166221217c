/*
 * Builds and posts Android notifications from a JSON payload whose short keys give the title,
 * text, images, buttons, visibility and tap or dismiss intents. Each public show method stores the
 * context and starts a background task. The task takes a notification id and then does one of two
 * things: it builds a custom-layout notification through showCustomView, or it builds a standard
 * one through showPendingNotificationInternal, which runs createBuilder, the text, action,
 * visibility, style and intent setters, and postNotification in that order. Two frame tasks replay
 * numbered PNG files under one id to animate a notification, and they stop once their rule id
 * leaves NotificationEventReceiver.ruleIds. The id and request-code counters are static and shared
 * by every instance.
 */
package velverix.context.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.ContextSdk;
import velverix.context.counthandler.ActionEventReceiver;
import velverix.context.counthandler.NotificationEventReceiver;
import velverix.context.device.SdkUtils;
import velverix.util.types.ServerConfig;

public class PushNotifier 
{
	/**
	 * This is the notification id source. Each task increments it once and posts under that value,
	 * so separate pushes get separate ids. Animation frames post under the value their task took
	 * without incrementing, so each frame replaces the previous one.
	 */
	public static int notificationCount=10342;
	/**
	 * Source of PendingIntent request codes; the first value handed out is 91000.
	 */
	public static int requestCode=90999;
	/**
	 * Shared by every task this instance starts. Each show method sets it before creating its task
	 * because the task constructors already pass it to replacePlaceholders. A later show call on
	 * the same instance replaces it for tasks still running.
	 */
	private Context context=null;

	/**
	 * Synchronized because tasks run on the thread pool and may take ids at the same time; with
	 * the start value 10342 the first id returned is 10343.
	 */
	private static synchronized int nextNotificationId()
	{
		return ++notificationCount;
	}

	/**
	 * Locks on the class like nextNotificationId, so the request counter never hands the same code
	 * to two concurrent callers.
	 */
	private static synchronized int nextRequestCode()
	{
		return ++requestCode;
	}
	
	/**
	 * resourceName is the resource type, passed as getIdentifier's second argument, and rName is
	 * the entry name, so getResourceId(c, "layout", v) resolves layout v in the app's package.
	 * Returns 0 when the name is not found or the lookup throws.
	 */
	public static int getResourceId(Context context,String resourceName,String rName)
	{
		int result=0;
		try
		{
			result=context.getResources().getIdentifier(rName,resourceName,context.getPackageName());
		}
		catch (Exception e) {
		}
		return result;
	}
		
	/**
	 * Posts one custom-layout notification with a single bitmap; its channelId field is what
	 * showCustomView uses as the layout resource name.
	 */
	class ImageNotificationTask extends AsyncTask<Void, Void, Void> {
		private String payload="";
		private String channelId="";
		private String ruleId="";
		private Bitmap bitmap=null;

		public ImageNotificationTask(String channelId,String payload, String ruleId,Bitmap bitmap) {
			 this.channelId=channelId;
			// Placeholders are filled in here on the calling thread, using the context the show
			// method set just before construction.
			this.payload=SdkUtils.replacePlaceholders(payload,context);
			this.ruleId=ruleId;
			this.bitmap=bitmap;
		}



	
		@Override
	    protected Void doInBackground(Void... arg0)
	    {
		    try
		    {
		    	
		    	// The id is taken before parsing, so a payload that fails to parse or is an empty
		    	// object still uses up one id.
		    	int notificationId=nextNotificationId();

			    JSONObject payloadObj=new JSONObject(payload);
			    
			    if(payloadObj.length()>0){
			    	
					showCustomView(this.channelId,this.bitmap,payloadObj,this.ruleId, notificationId);
		
			    }
			    
		    }
		    catch (Exception e) {
		    	SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		    }
		    
		    return null;   
	    } 
	


	    
	}
	
	
	
   

	/**
	 * The collapsed and expanded views are the same RemoteViews, with the bitmap set on the view
	 * whose id is headerImg. No title, text, buttons or style are added, and the builder gets no
	 * large icon because createBuilder receives null. Reposting with the same id replaces the
	 * shown notification, which is how ExpandedFrameTask animates.
	 */
	private void showCustomView(String channelView,Bitmap bitmap, JSONObject payloadObj,String ruleId,int notificationCount){
		try
		{
			// channelView is the name of the custom layout resource
			RemoteViews customCollapsed=new RemoteViews(context.getPackageName(), getResourceId(context, "layout", channelView));
			customCollapsed.setImageViewBitmap(getResourceId(context.getApplicationContext(), "id", "headerImg"), bitmap);

			 NotificationCompat.Builder builder = createBuilder(payloadObj, null);
			 builder.setCustomContentView(customCollapsed);
			 builder.setCustomBigContentView(customCollapsed);

			 setVisibilityAndPriority(payloadObj, builder);
			 setIntents(payloadObj, notificationCount, ruleId, builder, null, null);
			 postNotification(payloadObj, notificationCount, builder.build());
		}
		catch (Exception e) {
			SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Only builds and starts the task on the caller's thread; exceptions while starting are
	 * swallowed without logging.
	 */
	public void showCollapsedImage(Context context, String ruleId,String payload,Bitmap bitmap)
	{
		this.context=context;
		try
		{ String channelId = "appice_sdk_collapsedview";
			ImageNotificationTask pendingNotificationTask=new ImageNotificationTask(channelId,payload,ruleId,bitmap);
			// From Honeycomb on, plain execute() queues tasks on one serial executor, so the
			// thread pool lets a long frame animation run alongside other notification tasks.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				pendingNotificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				pendingNotificationTask.execute();
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Returns a builder set to auto-cancel and alert once, with a small icon and, when bitmap is
	 * given, a large icon. If neither constructor works, builder stays null; the later calls throw
	 * into their own catch blocks and null is returned.
	 */
	private NotificationCompat.Builder createBuilder(JSONObject payloadObj,Bitmap bitmap)
	{
		NotificationCompat.Builder builder=null;
		try
		{
			NotificationManager notificationManager=null;
			String channelId="appice_default_channel";
			// On Android O and later a notification must name a registered channel, so the default
			// channel is registered before the builder is made.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			{
				String name="push_default_channel_name";
				String description="push_default_channel_description";
				int importance=NotificationManager.IMPORTANCE_DEFAULT;
				NotificationChannel mChannel=new NotificationChannel(channelId, name, importance);
				mChannel.setDescription(description);
				// Register the channel with the system.

		        notificationManager = context.getSystemService(NotificationManager.class);
				notificationManager.createNotificationChannel(mChannel);
			}
			
			// The constructor taking a channel id is tried first; if the support library in use
			// lacks it, NoSuchMethodError leads to the context-only constructor.
			try
			{
			builder=new NotificationCompat.Builder(context,channelId);
			}catch (NoSuchMethodError e) {
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
				try
				{
				builder=new NotificationCompat.Builder(context);
				}catch (NoSuchMethodError e2) {
					SdkUtils.logDebug("Exception : "+e2.getLocalizedMessage());
				}
			}
			
			try {
				
				builder.setAutoCancel(true);
				builder.setOnlyAlertOnce(true);
			} catch (Exception e) {
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
			}

				try
				{
					// Small icon fallback order is the app icon, then the app banner on API 20 and
					// later, then a drawable named ic_notification, then one named avatar; the
					// first non-zero id found is used.
					int sIcon=0;
					ApplicationInfo app=SdkUtils.getApplicationInfo2(context);


					sIcon=app.icon;
					if(sIcon==0)
					{
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH)
						{
							sIcon=app.banner;
						}
						if(sIcon ==0)
						{
							sIcon=context.getResources().getIdentifier("ic_notification", "drawable", context.getPackageName());
						}
						if(sIcon ==0)
						{
							sIcon=context.getResources().getIdentifier("avatar", "drawable", context.getPackageName());
						}
					}

					// A custom variable notificationSmallIcon naming a drawable or, failing that,
					// a mipmap overrides the fallback icon.
					int customSmallIcon=0;
					String customValue=(String)ContextSdk.getCustomVariable("notificationSmallIcon",context);

					if(customValue!=null && customValue.length()>0)
					{
						customSmallIcon=context.getResources().getIdentifier(customValue,"drawable",context.getPackageName());
						if(customSmallIcon==0)
							customSmallIcon=context.getResources().getIdentifier(customValue,"mipmap",context.getPackageName());
					}

					if(customSmallIcon!=0)
					{
						builder.setSmallIcon(customSmallIcon);
					}
					else
					{
						builder.setSmallIcon(sIcon);
					}
				}
				catch (Exception e) {
					SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
				}
				try
				{
					// A relative ni path is prefixed with ServerConfig.baseUrl; the large icon is
					// set from the given bitmap only when ni is non-empty and the bitmap is not
					// null.
					String notifIcon=payloadObj.optString("ni");
					if(notifIcon!=null && notifIcon.length()>0 && !notifIcon.startsWith("http"))
					{
						notifIcon=ServerConfig.baseUrl+notifIcon;
					}
					if(notifIcon!=null && notifIcon.length()>0 && bitmap!=null){
						builder.setLargeIcon(bitmap);
					}
				}
				catch (Exception e) {
					SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
				}
			
			return builder;
		}
		catch (Exception e) {
			SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		}

		return null;

	}


	
	/**
	 * Same flow as showCollapsedImage; only the layout name passed on to showCustomView differs.
	 */
	public void showExpandedImage(Context context, String ruleId,String payload,Bitmap bitmap)
	{
		this.context=context;
		try
		{
			String channelId = "appice_sdk_expandedview";
			ImageNotificationTask pendingNotificationTask=new ImageNotificationTask(channelId,payload,ruleId,bitmap);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				pendingNotificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				pendingNotificationTask.execute();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Frames are read from basePath followed by the payload's camp_id and a separator, so basePath
	 * needs its own trailing separator.
	 */
	public void showCollapsedFrames(Context context, String ruleId,String payload,String basePath)
	{
		this.context=context;
		try
		{
			ExpandedFrameTask frameTask=new ExpandedFrameTask("appice_sdk_collapsedview",payload,ruleId,basePath);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				frameTask.execute();
			}
		}
		catch (Exception e) {
		}
	}

	public void showExpandedFrames(Context context, String ruleId,String payload,String basePath)
	{
		this.context=context;
		try
		{
			ExpandedFrameTask frameTask=new ExpandedFrameTask("appice_sdk_expandedview",payload,ruleId,basePath);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				frameTask.execute();
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Unlike the frames methods above, each frame here becomes the big picture of a fully rebuilt
	 * standard notification.
	 */
	public void showBigPictureFrames(Context context, String ruleId,String payload,String basePath)
	{
		this.context=context;
		try
		{
			FrameLoaderTask frameTask=new FrameLoaderTask(payload,ruleId,basePath);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				frameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				frameTask.execute();
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Non-null contentIntentp or deleteIntentp replace the intents setIntents builds. A null
	 * largeIcon drops the large icon, and a null bigPicture rules out the picture style.
	 */
	public void showPendingNotification(Context context, String ruleId,String payload,Bitmap largeIcon,Bitmap bigPicture,PendingIntent contentIntentp,PendingIntent deleteIntentp)
	{
		this.context=context;
		try
		{
			PendingNotificationTask pendingNotificationTask=new PendingNotificationTask(payload, ruleId, largeIcon, bigPicture, contentIntentp, deleteIntentp);
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				pendingNotificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				pendingNotificationTask.execute();
			}
		}
		catch (Exception e) {
		}
	}
	
	
	class PendingNotificationTask extends AsyncTask<Void, Void, Void>
	{
		private String payload="";
		private String ruleId="";
		private Bitmap largeIcon=null;
		private Bitmap bigPicture=null;
		private PendingIntent contentIntent=null;
		private PendingIntent deleteIntent=null;
		public PendingNotificationTask(String payload,String ruleId,Bitmap largeIcon,Bitmap bigPicture
				,PendingIntent contentIntent,PendingIntent deleteIntent) 
		{
			this.payload=SdkUtils.replacePlaceholders(payload,context);
			this.ruleId=ruleId;
			this.largeIcon=largeIcon;
			this.bigPicture=bigPicture;
			this.contentIntent=contentIntent;
			this.deleteIntent=deleteIntent;
		}
		@Override
	    protected Void doInBackground(Void... arg0)
	    {
		    try
		    {
				int notificationId=nextNotificationId();
				showPendingNotificationInternal(context,payload, ruleId,largeIcon,bigPicture, notificationId,contentIntent,deleteIntent);
			}
		    catch (Exception e) {
		    	SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		    }
		    
		    return null;   
	    } 

	}
	
	
	
	
	/**
	 * Any step that throws is logged by its own catch and the notification is still posted with
	 * whatever was set. A parse failure, or a null builder failing at build(), skips posting.
	 */
	private void showPendingNotificationInternal(Context context,
			String payload,String ruleId,Bitmap largeIcon,Bitmap bigPicture,int notificationCount, PendingIntent contentIntentp, PendingIntent deleteIntentp) {
		try {
			
			this.context=context;
			JSONObject payloadObj=new JSONObject(payload);

			//2 Image set
			NotificationCompat.Builder builder=createBuilder(payloadObj, largeIcon);
			setTextContent(payloadObj, builder);
			addActions(payloadObj, ruleId, notificationCount, builder);
			setVisibilityAndPriority(payloadObj, builder);
			setBigStyle(payloadObj, bigPicture, builder);
			setIntents(payloadObj, notificationCount, ruleId, builder, contentIntentp, deleteIntentp);
			postNotification(payloadObj, notificationCount, builder.build());
			
		} catch (Exception e) {
			SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		}

	}

	/**
	 * A missing nh or nd leaves an empty string; the header serves as both ticker and title.
	 */
	private void setTextContent(JSONObject payloadObj, NotificationCompat.Builder builder)
	{
		try
		{
			String header="";
			try
			{
				header=payloadObj.getString("nh");
			}
			catch (Exception e) {
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
			}
			String description="";
			try
			{
				description=payloadObj.getString("nd");
			}
			catch (Exception e) {
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
			}
			builder.setTicker(header);
			builder.setContentTitle(header);
			builder.setContentText(description);
		}
		catch (Exception e) {
			SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		}
	}

	/**
	 * Adds one button per element of the actions array, each firing a broadcast to
	 * ActionEventReceiver. Every element must hold nh, et and eurl. A missing key throws and ends
	 * the loop, but buttons added before it are kept.
	 */
	private void addActions(JSONObject payloadObj, String ruleId, int notificationCount, NotificationCompat.Builder builder)
	{
		try
		{
			JSONArray actions = payloadObj.optJSONArray("actions");
			if(actions != null && actions.length() > 0){

				int i = 0;
				while(i < actions.length()){

					JSONObject action = actions.getJSONObject(i);
					String header = action.getString("nh");

					Intent actionReceiver = new Intent(context, ActionEventReceiver.class);
					actionReceiver.putExtra("f", "c");

					String html = action.getString("et");
					// r stays empty unless eurl is non-empty, in which case it becomes exturl.
					actionReceiver.putExtra("r", "");
					String url = action.getString("eurl");
					if(url != null && url.length() > 0) {
						actionReceiver.putExtra("r", "exturl");
					}
					actionReceiver.putExtra("u", url);
					actionReceiver.putExtra("i", ruleId);
					actionReceiver.putExtra("x", html);
					// bi numbers buttons from 2001.
					actionReceiver.putExtra("n", notificationCount);
					// For example, the third action (i = 2) gets 2003.
					actionReceiver.putExtra("bi", (i + 2000 + 1));
					actionReceiver.putExtra("bt",header);
					PendingIntent actionIntent;
					// A fresh request code per button keeps each PendingIntent distinct. Otherwise
					// the system matches intents that differ only in extras to one shared
					// PendingIntent, and FLAG_UPDATE_CURRENT would give every button the last
					// button's extras.
					int actionCode = nextRequestCode();
					actionIntent = PendingIntent.getBroadcast(context, actionCode, actionReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.addAction(0, header, actionIntent);
					i++;
				}
			}
		}
		catch (Exception e)
		{
			try{
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
			}
			catch (Exception e2) {
				SdkUtils.logDebug("Exception : "+e2.getLocalizedMessage());
			}
		}

	}


	/**
	 * A missing or unknown vi gives public visibility; priority is set to maximum whatever vi
	 * holds.
	 */
	private void setVisibilityAndPriority(JSONObject payloadObj, NotificationCompat.Builder builder)
	{
		try
		{
			String visibility = payloadObj.optString("vi", "public");
			switch(visibility){
				case "public": {
					builder.setVisibility(Notification.VISIBILITY_PUBLIC);
					break;
				}
				case "private": {
					builder.setVisibility(Notification.VISIBILITY_PRIVATE);
					break;
				}
				case "secret": {
					builder.setVisibility(Notification.VISIBILITY_SECRET);
					break;
				}
				default:
					builder.setVisibility(Notification.VISIBILITY_PUBLIC);
			}
		}
		catch (Exception e)
		{
		}
		
		try
		{
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
		}
		catch (Exception e)
		{
			SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		}
	}

	/**
	 * BigPictureStyle is chosen when eni is non-empty and bigPicture is not null, with end as
	 * summary or nd when end is empty. Otherwise a non-empty end gives BigTextStyle, and with
	 * neither the builder keeps no style. For example, eni "x.png" without a bitmap and end "Long"
	 * yields BigTextStyle showing Long.
	 */
	private void setBigStyle(JSONObject payloadObj, Bitmap bigPicture, NotificationCompat.Builder builder)
	{
		try
		{
			NotificationCompat.Style style=null;
			String longText=payloadObj.optString("end");
			
			String description=payloadObj.optString("nd");

			String enImage=null;
			try
			{
				// getString throws when eni is absent, leaving enImage null and ruling out the
				// picture style.
				enImage=payloadObj.getString("eni");
				if(enImage!=null && enImage.length()>0 && !enImage.startsWith("http"))
				{
					enImage=ServerConfig.baseUrl+enImage;
				}
			}
			catch (Exception e) {
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
			}

			if((enImage != null && enImage.length() > 0) && bigPicture!=null){
				style = new NotificationCompat.BigPictureStyle();

				if(longText != null && longText.length()>0 ){
					((NotificationCompat.BigPictureStyle)style).setSummaryText(longText);
				}
				else
				{
					((NotificationCompat.BigPictureStyle)style).setSummaryText(description);
				}
				try
				{
					((NotificationCompat.BigPictureStyle)style).bigPicture(bigPicture);
				}
				catch (Exception e) {
					SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
				}
			}
			else{
				if(longText != null && longText.length()>0 ){
					style = new NotificationCompat.BigTextStyle();
					try
					{
					((NotificationCompat.BigTextStyle)style).bigText(longText);
					}
					catch (Exception e) {
						SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
					}
				}
				else
				{
					return;
				}
			}
			builder.setStyle(style);
		}
		catch (Exception e) {
			SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		}
	}

	/**
	 * Builds the tap broadcast (f = c) and the dismiss broadcast (f = d) to
	 * NotificationEventReceiver. Each takes its own request code even when a supplied intent is
	 * attached in its place.
	 */
	private void setIntents(JSONObject payloadObj,int notificationCount,String ruleId,NotificationCompat.Builder builder,PendingIntent contentIntentp,PendingIntent deleteIntentp)
	{
		try
		{
			int isTransactinalNotification=0;
			
			String cmd=payloadObj.optString("cmd");
			
			// cmd equal to #transactional in any letter case marks both the tap and dismiss
			// intents with t = t.
			if(cmd !=null && cmd.length()>0 && cmd.equalsIgnoreCase("#transactional"))
			{
				isTransactinalNotification=1;
			}
			String campId=payloadObj.optString("camp_id","");
			String messageId="";
			if(payloadObj.has("mid"))
			{
				messageId=payloadObj.optString("mid","");
			}
			String aiTag="";
			if(payloadObj.has("ai_tag"))
			{
				aiTag=payloadObj.optString("ai_tag");
			}
			
			JSONArray jcArray=null;
			if(payloadObj.has("userid"))
			{
				jcArray=payloadObj.optJSONArray("userid");
			}

			String extUrl="";
			String url="";
			try
			{
				// A missing eurl throws here, leaving url and r empty.
				url=payloadObj.getString("eurl");
				if(url!=null && url.length()>0)
				{
				extUrl="exturl";
				}
			}
			catch (Exception e) {
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
			}

			String html="";
			try
			{
				html=payloadObj.getString("et");
			}
			catch (Exception e) {
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
			}

			try
			{
				//Pending notification Intent
				Intent intent=new Intent(context, NotificationEventReceiver.class);
				intent.putExtra("f", "c");
				
				intent.putExtra("r", extUrl);
				
				// Carries the whole payload, including keys not copied into separate extras.
				intent.putExtra("ai_content", payloadObj.toString());

				// The URL and cdata are URL-encoded as UTF-8 before being stored; an empty url
				// encodes to an empty string.
				String encoded = URLEncoder.encode(url, "UTF-8");
				intent.putExtra("u", encoded);
				String extData=payloadObj.optString("cdata");
				if(extData!=null && extData.length()>0)
				{
					String encoded2 = URLEncoder.encode(extData, "UTF-8");
					intent.putExtra("ex",encoded2);
				}
				
				intent.putExtra("camp_id", campId);
				
				if(messageId!=null && messageId.length()>0)
				{
					intent.putExtra("mid",messageId);
				}
				
				if(aiTag!=null && aiTag.length()>0)
				{
					intent.putExtra("ai_tag",aiTag);
				}
				
				if(jcArray !=null)
				{
					intent.putExtra("userid", jcArray.toString());
				}
				
				//ai tag placed
				intent.putExtra("ai_tag","ai_pn");
				
				intent.putExtra("i", ruleId);
				intent.putExtra("x", html);
				intent.putExtra("n", notificationCount);
				if(isTransactinalNotification == 1){
					intent.putExtra("t", "t");
				}
				PendingIntent contentIntent=null;
				int contentCode=nextRequestCode();
				contentIntent = PendingIntent.getBroadcast(context, contentCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if(contentIntentp ==null)
				{
					builder.setContentIntent(contentIntent);	
				}
				else
				{
					builder.setContentIntent(contentIntentp);
				}
			}
			catch (Exception e) {
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
			}

			try
			{
				//Delete Pending Intent
				Intent intent2=new Intent(context,NotificationEventReceiver.class);
				intent2.putExtra("f", "d");
				intent2.putExtra("i", ruleId);
				if(isTransactinalNotification == 1){
					intent2.putExtra("t", "t");
				}
				
				PendingIntent delpendingIntent=null;
				int deleteCode=nextRequestCode();
				delpendingIntent = PendingIntent.getBroadcast(context, deleteCode, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
				if(deleteIntentp ==null)
				{
					builder.setDeleteIntent(delpendingIntent);
				}
				else
				{
					builder.setDeleteIntent(deleteIntentp);
				}
			}
			catch (Exception e) {
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
			}
		}
		catch (Exception e) {
			SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		}
	}
	/**
	 * Sets notification.defaults from the sound and vibrate keys, each true when absent or not
	 * readable as a boolean, then posts under notificationCount, replacing any shown notification
	 * with that id. The VIBRATE permission is checked only when both are on; without it the result
	 * is lights and sound. Vibrate on with sound off gives lights and vibrate without a check.
	 * Lights are included in every case.
	 */
	private void postNotification(JSONObject payloadObj, int notificationCount, Notification notification)
	{
		try
		{
			boolean isSound = true;
			try
			{
				isSound = payloadObj.getBoolean("sound");
			}
			catch (Exception e) {
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
			}
			
			boolean vibrate=true;
			try
			{
			vibrate = payloadObj.getBoolean("vibrate");
			}
			catch (Exception e) {
				SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
			}
			if(vibrate == true){
			  if(SdkUtils.hasPermission(context, android.Manifest.permission.VIBRATE) && isSound == true){
					notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
				}
				else if(isSound == false){
					notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
				}
				else{
					notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
				}
			}
			else{
				if(isSound == false){
					notification.defaults = Notification.DEFAULT_LIGHTS;
				}
				else{
					notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
				}
			}

			
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// The default channel is registered again right before notify; the builder was created
			// for this same channel id.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			{
				String channelId="appice_default_channel";
				String name="default";

				int importance=NotificationManager.IMPORTANCE_HIGH;

				NotificationChannel mChannel=new NotificationChannel(channelId, name, importance);
				notificationManager.createNotificationChannel(mChannel);
			}
			notificationManager.notify(notificationCount,notification);
			
		}
		catch (Exception e) {
			SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		}	
	}
	
	/**
	 * Replays stored frames through showCustomView under one id. The payload's and object supplies
	 * diff (ms slept before each frame), loop (number of passes) and gap (ms slept after each
	 * pass), each 0 when absent. Example: loop 2, three files, diff 200 and gap 1000 give six
	 * posts over about 3.2 seconds.
	 */
	class ExpandedFrameTask extends AsyncTask<Void, Void, Void> 
	{
		private String payload="";
		private String channelId="";
		private String ruleId="";
		private String basePath="";

		public ExpandedFrameTask(String channelId,String payload, String ruleId,String basePath) {
		   this.channelId=channelId;
			this.payload=SdkUtils.replacePlaceholders(payload,context);
			this.ruleId=ruleId;
			this.basePath=basePath;
		}
	
		@Override
	    protected Void doInBackground(Void... arg0)
	    {
		    try
		    {
		    	
				int notificationId=nextNotificationId();
				// Registering the rule id lets other code end the animation by removing it from
				// ruleIds; it is added even when no frames follow.
				NotificationEventReceiver.ruleIds.add(ruleId);

				JSONObject payloadObj=new JSONObject(payload);
				if(payloadObj.length()>0)
				{
				    
				    JSONObject andObj=payloadObj.optJSONObject("and");
				    if(andObj!=null && andObj.length()>0)
				    {				        
				    	int diffTime = andObj.optInt("diff");
				    	int loop=andObj.optInt("loop");
						int loopDiffTime = andObj.optInt("gap");
				        String pathDir=basePath+payloadObj.optString("camp_id")+File.separator;
				        File path=new File(pathDir);
				        int length=0;
				        if(path.exists() && path.isDirectory())
				        {
				        	// The frame count is the number of directory entries, and frames are
				        	// read as f0.png through f(count-1).png, so the directory must hold
				        	// only those files.
				        	length=path.list().length;
				        }

				        for(int i=0;i<loop;i++)
						{
							for(int j=0;j<length;j++)
							{
								Thread.sleep(diffTime);
								String frame = pathDir+"f"+(j)+".png";
								try
								{
									// Checked after each sleep and before each post, so a removed
									// rule id stops the task before its next frame appears.
									if(!NotificationEventReceiver.ruleIds.contains(ruleId))
									{
										return null;
									}
								}
						    	catch (Exception e) {
									SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
								}
									// decodeFile returns null for a missing or unreadable file.
									Bitmap bitmap = BitmapFactory.decodeFile(frame);
								// All frames use the same notificationId, so each repost
								// replaces the previous frame.
								showCustomView(this.channelId,bitmap,payloadObj,this.ruleId, notificationId);
							}
							Thread.sleep(loopDiffTime);
						}
				    
				    }
				    
				}
		    }
		    catch (Exception e) {
		    	SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		    }
		    
		    return null;   
	    } 
	

	    
	}
	
	
	
	/**
	 * Uses the same timing keys and stop rule as ExpandedFrameTask, but each frame goes through
	 * showPendingNotificationInternal as the big picture, with no large icon. Every frame reruns
	 * addActions and setIntents, so it uses two request codes plus one per action.
	 */
	class FrameLoaderTask extends AsyncTask<Void, Void, Void> 
	{
		private String payload="";
		private String ruleId="";
		private String basePath="";
		public FrameLoaderTask(String payload, String ruleId,String basePath) {
			this.payload=SdkUtils.replacePlaceholders(payload,context);
			this.ruleId=ruleId;
			this.basePath=basePath;
		}
	
		@Override
	    protected Void doInBackground(Void... arg0)
	    {
		    try
		    {
		    	
				int notificationId=nextNotificationId();
				NotificationEventReceiver.ruleIds.add(ruleId);

				JSONObject payloadObj=new JSONObject(payload);
				if(payloadObj.length()>0)
				{
				    
				    JSONObject animObj=payloadObj.optJSONObject("and");
				    if(animObj!=null && animObj.length()>0)
				    {				        
				    	int diffTime = animObj.optInt("diff");
				    	int loop=animObj.optInt("loop");
						int loopDiffTime = animObj.optInt("gap");
				        String pathDir=basePath+payloadObj.optString("camp_id")+File.separator;
				        File path=new File(pathDir);
				        int length=0;
				        if(path.exists() && path.isDirectory())
				        {
				        	length=path.list().length;
				        }			        
		
						for(int i=0;i<loop;i++)
						{
							for(int j=0;j<length;j++)
							{
								Thread.sleep(diffTime);
								try
								{
									if(!NotificationEventReceiver.ruleIds.contains(ruleId))
									{
										return null;
									}
								}
						    	catch (Exception e) {
									SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
								}
								String frame = pathDir+"f"+(j)+".png";
								Bitmap bitmap = BitmapFactory.decodeFile(frame);
								// A non-empty eni starting with http makes setBigStyle choose
								// BigPictureStyle without the baseUrl prefix, whatever the payload
								// held.
								payloadObj.put("eni", "https://images.example");
								// Passing null intents makes setIntents attach the intents it
								// builds for this frame.
								showPendingNotificationInternal(context,payloadObj.toString(),ruleId,null,bitmap, notificationId,null,null);
							}
							Thread.sleep(loopDiffTime);
						}
				    
				    }
				    
				}
		    }
		    catch (Exception e) {
		    	SdkUtils.logDebug("Exception : "+e.getLocalizedMessage());
		    }
		    
		    return null;   
	    } 
	
	    
	}
}
