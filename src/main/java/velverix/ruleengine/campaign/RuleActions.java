package velverix.ruleengine.campaign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextData;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.AnalyticsHandler;
import velverix.analytics.handler.EventDispatcher;
import velverix.context.counthandler.TimeTickReceiver;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.context.storage.AppDataStore;
import velverix.context.storage.AppDataStore.AppDataTable;
import velverix.context.storage.CachedApiCall;
import velverix.context.storage.Campaign;
import velverix.context.ui.PushNotifier;
import velverix.context.ui.UIEventsHandler;
import velverix.util.http.HttpRequester;
import velverix.util.types.CommonTypes;
import velverix.util.types.CommonTypes.CampaignTypes.CampaignType;
import velverix.util.types.ServerConfig;

/**
 * This class is responsible for launching the push/in-app/rating/survey UX.
 */
public class RuleActions {

	/**
	 * Campaign record last handed to rule evaluation, stored under the key "dbo".
	 */
	private static Map<String, CachedApiCall> campaignCache = new HashMap<>();
	
	/**
	 * Flag set through setEnabled().
	 */
    public static boolean enabled;
	
    public static int displayCount;

    /**
     * This is shared by all instances. It is true from startRuleTask until the task's
     * onPostExecute.
     */
    private static boolean fetching = false;

	private Context context = null;

	/**
	 * Campaign timers. Keys are campaign keys.
	 */
	private static HashMap<String, Timer> timers = new HashMap<String,Timer>();

	/**
	 * Constructor
	 * 
	 * @param context
	 * 			 The calling context.
	 */
	public RuleActions(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the campaign files directory name.
	 * 
	 * @param ctx
	 * 			The context.
	 * @return
	 * 			Returns the campaign files directory name.
	 */
	private static String campaignsDirectory(Context ctx) {
		String dir = "";
		try {
			// The path ends with a separator, so callers append camp_id directly.
			dir = ctx.getFilesDir() + File.separator + "campaigns" + File.separator;
		} catch(Exception ignore) {}
		return dir;
	}

	/**
	 * Checks whether the given path lies within the given directory.
	 *
	 * @param baseDir
	 * 			The directory.
	 * @param path
	 * 			The path to check.
	 * @return
	 * 			True if the path is the directory itself or lies below it.
	 */
	private static boolean isWithinDirectory(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The separator is appended so that a sibling sharing a name prefix does not match.
			// With base "/f/campaigns", "/f/campaigns2/x" is rejected and "/f/campaigns/7/x" is
			// accepted. Canonical paths resolve ".." and symbolic links before the comparison.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch(IOException e) {
			return false;
		}
	}
	
	/**
	 * Deletes the files inside the given directory.
	 * 
	 * @param fileOrDirectory
	 * 			The campaign assets directory.
	 */
	private void clearDirectory(File fileOrDirectory) {
    	// For a non-directory, listFiles returns null, so nothing is deleted.
    	if(!fileOrDirectory.isDirectory()) {
    		SdkUtils.logDebug("Not a directory. Do nothing");
    	}
        File[] files = fileOrDirectory.listFiles();
        if (files != null) {
        	for (File child : files) {
        		SdkUtils.logDebug("Deleting " + child.getName());
		        child.delete();
        	}
        }
    }

	/**
	 * Starts the campaign timer. A campaign timer is a timer, which waits for the duration of the campaign 
	 * delay before it could show itself. 
	 * 
	 * @param cmpKey
	 * 			The campaign key.
	 * @param runTime
	 * 			run time in milliseconds.
	 * @param context
	 * 			The calling context.
	 * @param json
	 * 			Campaign data JSON.
	 * @param type
	 * 			Campaign type as string constant.
	 */
    public static void startTimer(String cmpKey, long runTime, Context context, String json, String type) {
    	cancelTimer(cmpKey, context);
		try {
			// This is an absolute time, for example now + 60000 for a one-minute delay. The timer
			// itself uses the relative runTime.
			long timeToRun = System.currentTimeMillis() + runTime;
			// The flag is set before scheduling. It blocks evaluateRule for this key until the
			// timer is cancelled or the campaign is shown.
			PrefsStore.setBoolean(cmpKey + "_isRunning", true, context);
			PrefsStore.setLong(cmpKey + "_timerExecution", timeToRun, context);
	        scheduleRun(cmpKey, json, type, runTime, context);
		} catch(Exception ignore) {}
    }

    /**
     * Cancels a campaign timer.
     * 
     * @param cmpKey
     * 			The campaign key.
     * @param context
     * 			The calling context.
     */
    public static synchronized void cancelTimer(String cmpKey, Context context) {
    	try {
			Timer timer = timers.get(cmpKey);
			if(timer != null) {
				timer.cancel();
				timers.remove(cmpKey);
				PrefsStore.setBoolean(cmpKey + "_isRunning", false, context);
			}	    		
    	} catch(Exception ignore) {}
    }

    /**
     * Displays a scheduled campaign, unless it was already shown or has expired.
     * 
     * @param cmpKey
     * 		  The campaign key.
     * @param context
     *        The calling context.
     * @param json
     * 		  Campaign data JSON.
     * @param type
     * 		  Campaign type as string constant.
     */
    public static void showCampaign(String cmpKey, Context context, String json, String type) {
    	// This runs inside the timer's own task. Timer.cancel lets the running task finish and
    	// removes the map entry.
    	cancelTimer(cmpKey, context);
    	// The "_campData" flag is set at 205, and nothing here clears it, so a key is shown
    	// through this path at most once.
    	boolean isRunning = PrefsStore.getBoolean(cmpKey + "_campData", context);
    	if(!isRunning) {
	    	RuleActions campActions;
	    	try {
	    		boolean canShow = ContextSdk.canShowInAppOnActivity(); 
	    		boolean isExpired = Campaign.isCampExpired(cmpKey);
	        	SdkUtils.logDebug("segmentValue : isExpired : " + isExpired);
	        	if (!isExpired && canShow) {
	        		SdkUtils.logDebug("segmentValue : canShow : " + isExpired);
	    			PrefsStore.setBoolean(cmpKey + "_campData", true, context);
	    	    	// This holds the record that evaluateRule saw last, which may belong to
	    	    	// another campaign. It is not read here, because updateCacheInDb is false.
	    	    	CachedApiCall cmpData = campaignCache.get("dbo");
	    	    	campActions = new RuleActions(context);
	    	    	campActions.processCampaign(type, json, cmpKey, null, false, false, false, false, cmpData, context, false);
	    	    	
	    	    	// evaluateRule skips a campaign while "_isRunning" is true, so clearing it
	    	    	// lets rule evaluation show the campaign again.
	    	    	PrefsStore.setBoolean(cmpKey + "_isRunning", false, context);
	    			Campaign.startTimes.remove(cmpKey);
	    			Campaign.endTimes.remove(cmpKey);
	    		}
	        } catch(Exception e) {
			    SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
	        }
    	}
    }
    
    /**
     * Same as showCampaign(String, Context, String, String); Campaign's name for it when a
     * campaign timer is due.
     */
    public static void executeCampaign(String cmpKey, Context context, String json, String type) {
    	showCampaign(cmpKey, context, json, type);
    }

    /**
     * Sets up a timer for run, for the specified time.
     * 
     * @param cmpKey
     * 		  The campaign key.
     * @param json
     * 		  Campaign data JSON.
     * @param type
     * 		  Campaign type as string constant.
     * @param runTime
     * 		  Time, in milliseconds, for which we should run the timer.
     * @param context
     * 		  The calling context.
     */
    public static synchronized void scheduleRun(String cmpKey, String json, String type, long runTime, Context context) {
    	// When called from startTimer, this finds no timer and leaves the "_isRunning" flag from
    	// 157 set. Direct callers still get at most one timer per key.
    	cancelTimer(cmpKey, context);
        try {
	        Timer timer = new Timer();
	        if(!timers.containsKey(cmpKey)) {
	        	timers.put(cmpKey, timer);
	        	timer.schedule(new TimerTask() {
	        	    @Override
	        	    public void run() {
	        	    	// This runs on the Timer's own thread, not the main thread.
	        	    	showCampaign(cmpKey, context, json, type);
	        	    }
	        	}, runTime);
	        }
        } catch(Exception ignore) {}
    }

    /**
     * Checks whether the given campaign is the push that was shown last.
     * 
     * @param cmpKey
     * 		  The campaign key
	 * @return
	 * 		  True if the key matches the last shown push.
     */
    private boolean isCurrentPush(String cmpKey) {
    	boolean isPush = false;
    	try {
	    	// The comparison ignores case.
	    	if(AnalyticsHandler.currentPushId != null && AnalyticsHandler.currentPushId.length() > 0) {
	    		isPush = AnalyticsHandler.currentPushId.equalsIgnoreCase(cmpKey);
	    	}
    	} catch(Exception ignore) {}
    	return isPush;
    }

    /**
     * Loads a bitmap from supplied url string.
     * 
     * @param url
     * 		  The url string.
	 * @return
	 * 		  The bitmap.
     */
	private Bitmap loadBitmap(String url) {
		Bitmap bm = null;
		if(url != null) {
			try {
				if(url.length() > 0) {
					String realUrl = url;
					if(! url.startsWith("http") && ! url.startsWith("https")) {
						realUrl = ServerConfig.baseUrl + url;
					}
					try {
						HttpRequester httpGet = new HttpRequester(context);
						bm = httpGet.getBitmap(realUrl);
					} catch(Exception e1) {
						SdkUtils.logDebug("exception : in loadBitmap : url " + e1);
					}
				}
			} catch(Exception e2) {
				SdkUtils.logDebug("exception : in loadBitmap : " + e2);
	    	}
		}
		return bm;
	}
	
	private boolean hasRatingText(String data) {
		try {
            data = SdkUtils.replacePlaceholders(data, context);
			JSONObject jsonObj = new JSONObject(data);
			JSONArray textArray = jsonObj.optJSONArray("starRatingText");
            return (textArray != null) ;
		} catch(Exception e) {
			return false;
		}
	}
	
	private void runRuleEngine() {
    	try {
    		Intent intent = new Intent();
    		intent.putExtra("RuleId", "");
    		intent.putExtra("RuleAction", "");
    		intent.putExtra("Forced", "true");
    		CampaignSyncTask syncTask = new CampaignSyncTask(intent, context);
        	// On API 11 and up, AsyncTask.execute uses a serial executor. The thread pool keeps
        	// this task from waiting behind other tasks.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            else syncTask.execute(new Void[0]);	
    	} catch(Exception ignore) {}
	}
	
	private boolean isUiBlocking() {
		boolean isBlocking = false;
		try {
	    	if(UIEventsHandler.isCmpgVisible) {
	    		return true;
	    	}
			// inAppCount is only ever increased here, so after one counted non-push display,
			// further non-push campaigns stay blocked in the main loop.
			if (!AnalyticsHandler.appForeground || AnalyticsHandler.inAppCount > 0) {
				isBlocking = true;
			}
		} catch(Exception ignore) {}
		return isBlocking;
	}
	
	private boolean isAppForeground() {
		return AnalyticsHandler.appForeground;
	}
	
	/**
	 * Checks if there is a current rule.
	 * 
	 * @return
	 * 		Always false.
	 */
	private boolean hasCurrentRule() {
		try {
			if (AnalyticsHandler.currentPushId != null && AnalyticsHandler.currentPushId.length() > 0) {
				return false;
			}
		} catch(Exception ignore) {}
		return false;
	}

	/**
	 * Process the campaign.
	 * 
	 * @param type
	 * 			The campaign type, as a string constant.
	 * @param json
	 * 			The campaign data JSON.
	 * @param cmpKey
	 * 			The campaign key.
	 * @param objCampaignAction
	 * 			Per-day display counts, keyed by the start of the day in milliseconds.
	 * @param isForeground
	 * 		    If true, the campaign is dropped when the app is not in foreground.
	 * @param isNotificationTap
	 * 			If true, the campaign is shown even if its images could not be loaded.
	 * @param incUiCount
	 * 			True to increment the shown-campaign counters.
	 * @param updateCacheInDb
	 * 			True if the display statistics of the campaign record are to be updated in db.
	 * @param persistedCampaignData
	 * 			The campaign record.
	 * @param context
	 * 			The calling context.
	 * @param isTransactional
	 * 			True to tag the sent events as transactional.
	 * @return
	 * 			The updated per-day display counts.
	 */
	public JSONObject processCampaign(String type, String json, String cmpKey, JSONObject objCampaignAction,
            boolean isForeground, boolean isNotificationTap, boolean incUiCount, boolean updateCacheInDb,
            CachedApiCall persistedCampaignData, Context context, boolean isTransactional) {
		
		boolean isImageValid = false;
		boolean isIconValid = false;
		boolean isCachingRequired = false;
		JSONObject jsonObj = null;
		boolean isBackgroundSuccess = false;
		boolean imagesSuccess = true;
		byte[] gifData = null;
		Bitmap imgBitmapBg = null;
		Bitmap imgBitmapIcon = null;
		try {
			if(type.equalsIgnoreCase("PUSH")) {
				JSONObject jsonCurObj = null;
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					jsonCurObj = jsonObj1;
				} catch(Exception ignore) {
				}
				jsonObj = jsonCurObj;
				if(jsonCurObj != null) {
					String style = jsonCurObj.optString("ty");
					if(style != null && style.length() > 0) {
						try {
							String zipImageUrl = null;
							// For an unknown style nothing is loaded and isImageValid stays false.
							// The switch at 688 would show nothing for it either.
							switch (style) {
								case "ssb":
								case "seb": {
									if (jsonCurObj.optString("sbi").length() > 0) {
										imgBitmapBg = loadBitmap(jsonCurObj.optString("sbi"));
										isImageValid = (imgBitmapBg != null);
									} else {
										isImageValid = true;
									}
								}
								break;
								case "asb":
								case "aeb":
								case "afb": {
									JSONObject andresObj = jsonCurObj.optJSONObject("and");
									if(andresObj != null && andresObj.length() > 0) {
										zipImageUrl = andresObj.optString("zip");
										// camp_id is joined into file paths, so it is checked
										// first. If it resolves outside the campaigns directory,
										// nothing is downloaded, but isImageValid is still set at
										// 493 and the push is shown.
										if(!isWithinDirectory(campaignsDirectory(context), campaignsDirectory(context) + jsonCurObj.optString("camp_id"))) {
											SdkUtils.logDebug("Invalid campaign id : " + jsonCurObj.optString("camp_id"));
										} else if(zipImageUrl != null && zipImageUrl.length() > 0) {
											HttpRequester httpGet = new HttpRequester(context);
											File dstampsDir;
											try {
												dstampsDir = new File(campaignsDirectory(context));
												// Only direct children of the whole campaigns
												// directory are removed, so earlier campaigns' loose
												// files are deleted. File.delete leaves non-empty
												// subdirectories in place.
												clearDirectory(dstampsDir);
												if(!dstampsDir.exists()){
								                    dstampsDir.mkdirs();
								            	}
											} catch(Exception e) {
												SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
											}
				            				String dstampsZipPath = campaignsDirectory(context) + jsonCurObj.optString("camp_id");
											boolean expansionSuccess = httpGet.downloadAndUnzip(zipImageUrl, dstampsZipPath);
											if(expansionSuccess) {
												try {
													// The archive is deleted only after it has been
													// unpacked successfully.
													boolean unzipSucces = SdkUtils.unzipFile(dstampsZipPath + ".zip", dstampsZipPath);
													if(unzipSucces) {
													    File dstampsZip = new File(dstampsZipPath + ".zip");
													    if(dstampsZip.exists()) {
		                                                    dstampsZip.delete();
													    }
						            				}
												} catch(Exception e) {
													SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
												}
											}
										} else {
											JSONArray imageList = andresObj.optJSONArray("imgs");
											if(imageList == null) {
												isImageValid = true;
												break;
											}
											HttpRequester httpGet = new HttpRequester(context);
	                                        File dstampsDir;
	                                        try {
	                                            dstampsDir = new File(campaignsDirectory(context) + jsonCurObj.optString("camp_id"));
	                                            if(!isWithinDirectory(campaignsDirectory(context), dstampsDir.getPath())) {
	                                                isImageValid = true;
	                                                break;
	                                            }
	                                            clearDirectory(dstampsDir);
	                                            if(!dstampsDir.exists()){
	                                                dstampsDir.mkdirs();
	                                            }
	                                        } catch(Exception e) {
	                                            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
	                                        }
	                                        String stampImagesPath = campaignsDirectory(context) + jsonCurObj.optString("camp_id");
	                                        try {
	                                            for(int count = 0; count < imageList.length(); count ++){
	                                                String stampImagePath = imageList.getString(count);
	                                                // The saved name is "f", the index, then the URL's
	                                                // extension, so "a/b.png" at index 2 becomes
	                                                // "f2.png". A URL without "." throws here, and the
	                                                // catch at 488 abandons the remaining images.
	                                                String fileName = "f" + count + stampImagePath.substring(stampImagePath.lastIndexOf("."));
	                                                String imgSavePath = stampImagesPath + File.separator + fileName;
	                                                // The extension comes from the URL and may contain
	                                                // separators or "..", so each final path is checked
	                                                // again.
	                                                if(!isWithinDirectory(campaignsDirectory(context), imgSavePath)) {
	                                                    SdkUtils.logDebug("Invalid image path : " + imgSavePath);
	                                                    continue;
	                                                }
	                                                httpGet.downloadFile(stampImagePath, imgSavePath);
	                                            }
	                                        } catch(Exception e) {
	                                            SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
	                                        }
										}
									}
									isImageValid = true;
								}
								break;
							}

						} catch(Exception ignore) {
						}
						// Styled pushes never load an icon, so the icon always counts as valid.
						isIconValid = true;
					} else {
						String url = jsonCurObj.optString("ni");
						if(url.length() > 0) {
							imgBitmapBg = loadBitmap(url);
							isImageValid = (imgBitmapBg != null);
						} else {
							isImageValid = true;
						}
						url = jsonCurObj.optString("eni");
						if(url.length() > 0) {
							imgBitmapIcon = loadBitmap(url);
							isIconValid = (imgBitmapIcon != null);
						} else {
							isIconValid = true;
						}
					}
				}
				if(isImageValid && isIconValid) {
					isCachingRequired = true;
				}
			} else if(type.equalsIgnoreCase("IN-APP")) {
				JSONObject jsonCurObj = null;
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					jsonCurObj = jsonObj1;
				} catch(Exception ignore) {
				}
				String mode = "";
				try {
					// If the JSON did not parse, this throws and mode stays "". No mode branch
					// matches, isBackgroundSuccess stays false, and the campaign is shown only on
					// a notification tap.
					mode = jsonCurObj.getString("mode");
				} catch(Exception ignore) {
				}
				if (mode.equalsIgnoreCase("Fullscreen")) {
					String strUrl = "";
					if (jsonCurObj != null) {
						try {
							strUrl = jsonCurObj.getString("ni");
						} catch (Exception ignore) {
						}
					}
					try {
						if (strUrl != null && strUrl.length() > 0) {
							if (!strUrl.startsWith("http")) {
								strUrl = ServerConfig.baseUrl + strUrl;
							}
							//load gif data
							if(strUrl.contains(".gif")) {
								URL gifUrl = new URL(strUrl);

								InputStream inputStream = gifUrl.openStream();
								try {
								
								ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();
								
								// This is a 65535-byte read buffer.
								int buffSize = 1024 * 64 - 1;
								byte[] buff = new byte[buffSize];
								
								int len = 0;
								while ((len = inputStream.read(buff)) != -1) {
									byteBuff.write(buff, 0, len);
								}
								byteBuff.flush();
								gifData = byteBuff.toByteArray();
								// toByteArray never returns null, so a fully read stream counts as
								// success even when it is empty.
								isBackgroundSuccess = (gifData != null);

								} finally {
								if(inputStream != null) {
									try {
										inputStream.close();
									} catch (Exception ignore) {}
								}
								}
							} else {
								HttpRequester httpGet = new HttpRequester(context);
								imgBitmapBg = httpGet.getBitmap(strUrl);
								// The bitmap counts only together with an HTTP 200 status.
								isBackgroundSuccess = ((imgBitmapBg != null) && (httpGet.getStatusCode() == HttpURLConnection.HTTP_OK));
							}
						} else {
							isBackgroundSuccess = true;
						}
					} catch (Exception ignore) {
					}
				}else if (mode.equalsIgnoreCase("Mini") || mode.equalsIgnoreCase("Header") || mode.equalsIgnoreCase("Footer")) {
					if(jsonCurObj.optString("ii").length() > 0) {
						imgBitmapBg = loadBitmap(jsonCurObj.optString("ii"));
						isBackgroundSuccess = (imgBitmapBg != null);
					} else {
						isBackgroundSuccess = true;
					}
				}
				// This is checked after the downloads, so it reflects the state once they finish.
				// Pushes have no such check.
				if(isForeground && ! isAppForeground()) return objCampaignAction;
				isCachingRequired = (isBackgroundSuccess && imagesSuccess);
				jsonObj = jsonCurObj;
			} else if(type.equalsIgnoreCase("RATING")) {
				JSONObject jsonCurObj = null;
				try {
					JSONObject jsonObj1 = new JSONObject(json);
					jsonCurObj = jsonObj1;
				} catch(Exception ignore) {
				}
				if(jsonCurObj.optString("di").length() > 0) {
					imgBitmapBg = loadBitmap(jsonCurObj.optString("di"));
					isBackgroundSuccess = (imgBitmapBg != null);
				} else {
					isBackgroundSuccess = true;
				}
				if(jsonCurObj.optString("ai").length() > 0) {
					imgBitmapIcon = loadBitmap(jsonCurObj.optString("ai"));
					imagesSuccess = (imgBitmapIcon != null);
				} else {
					imagesSuccess = true;
				}
				if(isForeground && ! isAppForeground()) return objCampaignAction;
				isCachingRequired = (isBackgroundSuccess && imagesSuccess);
				jsonObj = jsonCurObj;
			} else if(type.equalsIgnoreCase("SURVEY")) {
				// Surveys download nothing, so jsonObj stays null.
				if(isForeground && ! isAppForeground()) return objCampaignAction;
				isCachingRequired = true;
			}
		} catch(Exception e) {
			return objCampaignAction;
		}
		try {
			// A notification tap shows the campaign even when image loading failed.
			if (isNotificationTap || isCachingRequired) {
				if(incUiCount) {
					if(! type.equalsIgnoreCase("PUSH")) {
						AnalyticsHandler.inAppCount ++;
					} else {
						if(isAppForeground()) {
							AnalyticsHandler.foregroundPushCount ++;
						} else {
							AnalyticsHandler.backgroundPushCount ++;
						}
						AnalyticsHandler.currentPushId = cmpKey;
					}
				}
				boolean isFirstShow = true;
				// Without a database update, every call counts as a first show, so the Received
				// event is sent each time. With one, it is sent only while totalShown is still 0
				// or below. persistedCampaignData must be non-null here; otherwise the catch at
				// 728 runs after the counters were raised and nothing is displayed.
				if(updateCacheInDb) {
					isFirstShow = false;
					AppDataStore dbo = AppDataStore.getInstance(context);
					persistedCampaignData.setLastShown(System.currentTimeMillis());
					persistedCampaignData.setShowCount(persistedCampaignData.getShowCount() + 1);
					if(type.equalsIgnoreCase("PUSH")) {
						if(persistedCampaignData.getFirstShown() == 0) {
							// Only the value 1 is stored here, as a marker, not a timestamp.
							persistedCampaignData.setFirstShown(1L);
						}
					}
					if(persistedCampaignData.getTotalShown() <= 0) {
						persistedCampaignData.setTotalShown(1L);
						isFirstShow = true;
					}
					dbo.update(persistedCampaignData);
				}
				try {
					// The key is today's local midnight in milliseconds, so all shows on one
					// calendar day share a counter. A missing key counts as 0, so the first show
					// of the day stores 1. A null objCampaignAction is replaced here, so a shown
					// campaign always returns a non-null object.
					Calendar todayCal = Calendar.getInstance();
					todayCal.setTime(new Date());
					todayCal.set(Calendar.HOUR_OF_DAY, 0);
					todayCal.set(Calendar.MINUTE, 0);
					todayCal.set(Calendar.SECOND, 0);
					todayCal.set(Calendar.MILLISECOND, 0);
					Date todayDt = todayCal.getTime();
					if(objCampaignAction == null) {
						objCampaignAction = new JSONObject();
					}
					int todayCount = 0;
					try {
						todayCount = objCampaignAction.getInt(todayDt.getTime() + "");
					} catch(Exception ignore) {}
					objCampaignAction.put(todayDt.getTime() + "", todayCount + 1);
				} catch(Exception ignore) {}
				try {
					if (isFirstShow) {
						HashMap<String, String> params = new HashMap<>();
						if (isTransactional) {
							params.put("camp_type", "transactional");
						}
						EventDispatcher.sendEventAsync(CampaignType.CmpTypeReceived.getEventName(), cmpKey, params, context);
					}
					HashMap<String, String> params = new HashMap<>();
					if (isTransactional) {
						params.put("camp_type", "transactional");
					}
					EventDispatcher.sendEventAsync(CampaignType.CmpTypeViewed.getEventName(), cmpKey, params, context);
					if (type.equalsIgnoreCase("PUSH")) {
						PushNotifier pushNotifier = new PushNotifier();
						if(jsonObj != null) {
							String style = jsonObj.optString("ty");
							if (style == null || style.length() <= 0) {
								pushNotifier.showPendingNotification(context, cmpKey, json, imgBitmapBg, imgBitmapIcon, null, null);
							} else {
								switch (style) {
									case "seb":
										pushNotifier.showExpandedImage(context, cmpKey, json, imgBitmapBg);
										break;
									case "ssb":
										pushNotifier.showCollapsedImage(context, cmpKey, json, imgBitmapBg);
										break;
									case "asb":
										pushNotifier.showCollapsedFrames(context, cmpKey, json, campaignsDirectory(context));
										break;
									case "aeb":
										pushNotifier.showExpandedFrames(context, cmpKey, json, campaignsDirectory(context));
										break;
									case "afb":
										pushNotifier.showBigPictureFrames(context, cmpKey, json, campaignsDirectory(context));
										break;
								}
							}
						}
					} else if (type.equalsIgnoreCase("IN-APP")) {
						String mode1 = "";
						try {
							JSONObject curJson = new JSONObject(json);
							mode1 = curJson.getString("mode");
						} catch(Exception ignore) {}
						if (mode1.equalsIgnoreCase("Fullscreen")) {
							SdkUtils.logDebug("live : fullscreen : ");
							SdkUtils.openFullView(context, cmpKey, json, imgBitmapBg, imgBitmapIcon, gifData);
						} else if (mode1.equalsIgnoreCase("Mini") || mode1.equalsIgnoreCase("Header") || mode1.equalsIgnoreCase("Footer")) {
							SdkUtils.openInAppView(context, mode1, cmpKey, json, imgBitmapBg, imgBitmapIcon);
						}
					} else if (type.equalsIgnoreCase("RATING")) {
						// Counters and events have already been recorded, but without a
						// "starRatingText" array the rating view is not opened.
						if(hasRatingText(json)) {
							SdkUtils.openRatingView(context, cmpKey, json, imgBitmapBg, imgBitmapIcon);
						}
					} else if (type.equalsIgnoreCase("SURVEY")) {
						SdkUtils.openInAppSurvey(context, cmpKey, json);
					}
				} catch(Exception ignore) {}
			}
		} catch(Exception ignore) {}
		return objCampaignAction;
	}
	
	class RuleEvaluationTask extends AsyncTask<Void, Void, Void> {
		private String ruleId = "";

		public RuleEvaluationTask(String id) {
			ruleId = id;
		}
		
		/**
		 * Returns the minimum gap, in milliseconds, between two displays of the given push campaign.
		 * 
		 * @param camp
		 * 			The campaign.
		 * @param cmpData
		 * 			The campaign record.
	 	 * @return
	 	 * 		The gap in milliseconds, 0 if none applies.
		 */
		private long getDelay(Campaign camp, CachedApiCall cmpData) {
			// -1 means no interval is set. For the last shown push, the fallback order is the
			// campaign's interval, then the global preference, then 300000 ms (5 minutes). For
			// other pushes, with no campaign interval, there is no gap.
			long interval = 0;
			try {
				boolean isPushCounted = isCurrentPush(camp.getCampaignId());
				long intervalGlob = PrefsStore.getLong("pushGlobalDiffTime", context);
				if(isPushCounted) {
					interval = camp.getIntervalMillis();
					if(interval != -1) {
						return interval;
					} else if(intervalGlob != -1) {
						return intervalGlob;
					} else {
						return 300000L;
					}
				} else {
					interval = camp.getIntervalMillis();
					if(interval != -1) {
						return interval;
					}
				}
			} catch(Exception ignore) {}
			return 0L;
		}
		
		/**
		 * Shows the campaign if it may be shown and its triggers match the current context.
		 * 
		 * @param campaign
		 * 			The campaign.
		 * @param cmpData
		 * 			The campaign record.
		 * @param ctxData
		 * 			The current context data.
		 * @param cmpProcessTime
		 * 			Per-day display counts.
		 * @return
		 * 			The updated per-day display counts.
		 */
		private JSONObject evaluateRule(Campaign campaign, CachedApiCall cmpData, ContextData ctxData,
                                        JSONObject cmpProcessTime) {
	    	try {
				int showCount = cmpData.getShowCount();
	    		boolean canShow = campaign.canShow(campaign.getType(), context, showCount, cmpProcessTime);
		    	if (canShow && ContextSdk.canShowInAppOnActivity()) {
			    	String type = campaign.getType();
			    	String cmpKey;
			    	String json;
			    	boolean triggerRule = false;
		    		json = cmpData.getJson();
		    		JSONObject dataObj = new JSONObject(json);
			    	// A record without a "data" object throws here, and the counts are returned
			    	// unchanged.
			    	json = dataObj.optJSONObject("data").toString();
					cmpKey = dataObj.optString("_id", "");
		    		// The record is cached before the trigger check, even when nothing is shown.
		    		campaignCache.put("dbo", cmpData);
					triggerRule = campaign.checkTriggers(ctxData, context);
		    		SdkUtils.logDebug("segmentValue : triggerRule " + triggerRule);
					// This skips campaigns that are waiting on a campaign timer.
					if(triggerRule && !PrefsStore.getBoolean(cmpKey + "_isRunning", context)) {
						return processCampaign(type, json, cmpKey, cmpProcessTime, true, false, true, true, cmpData, context, false);
			    	}
		    	}
	    	} catch(Exception ignore) {}
	    	return cmpProcessTime;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				evaluateAll(ruleId);
			} catch(Exception ignore) {}
			return null;
		}
		
		/**
		 * Evaluates all stored campaigns against the current context and shows the eligible ones.
		 * 
		 * @param ruleId
		 * 		  Type of rules - location, event, variable, etc.
		 */
		public void evaluateAll(String ruleId) {
			try {

				ContextData ctxData = new ContextSdk(context).getCurrentContext();

				boolean useLocation = false;
				boolean useTime = false;
				boolean useWho = false;
				boolean useWhat = false;
				
				String uaLoctn = CommonTypes.UserAttributes.UserAttribute.LOCATION.toString();
				String uaTime = CommonTypes.UserAttributes.UserAttribute.TIME.toString();
				String uaInterest = CommonTypes.UserAttributes.UserAttribute.INTEREST.toString();
				String uaEvents = CommonTypes.UserAttributes.UserAttribute.EVENTS.toString();
				String uaVariables = CommonTypes.UserAttributes.UserAttribute.VARIABLES.toString();
				
				if (uaLoctn.equals(ruleId) || uaTime.equals(ruleId) || uaInterest.equals(ruleId)) {
					useLocation = true;
					useTime = true;
					useWho = true;
				} else if(uaEvents.equals(ruleId)) {
					useLocation = true;
					useTime = true;
					useWho = true;
					useWhat = true;
				} else if(uaVariables.equals(ruleId)) {
					useLocation = true;
					useTime = true;
					useWho = true;
				}
				
				JSONObject history = null;

				AppDataStore dbo = AppDataStore.getInstance(context);
				List<CachedApiCall> lstCampaignData = null;
				List<CachedApiCall> campaignExecutionHistory = dbo.queryTable(AppDataTable.ECampaignHistoryTbl, 0L, "");
				// Only the first row is used. An empty JSON leaves history null.
				if (campaignExecutionHistory != null && campaignExecutionHistory.size() > 0) {
					CachedApiCall cmpData = campaignExecutionHistory.get(0);
					String json = cmpData.getJson();
					if(json != null && json.length() > 0) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							history = jsonObj;
						} catch(Exception e) {
							history = null;
						}
					}
				} else {
	                //add an entry to initialize campaign execution history table
                    CachedApiCall cmpData = new CachedApiCall();
                    cmpData.setName(AppDataTable.ECampaignHistoryTbl.toString());
                    cmpData.setJson("");
                    dbo.insert(cmpData);
	                
					history = null;
				}

				List<CachedApiCall> pushDataList = dbo.queryTable(AppDataTable.EAppPushCmpTbl, 0L, "");
				List<CachedApiCall> lstAtRiskCampData = dbo.queryTable(AppDataTable.EAppAtRiskCmpTbl, 0L, "");
				List<CachedApiCall> lstFunnelCampData = dbo.queryTable(AppDataTable.EAppFunnelCmpTbl, 0L, "");
				lstCampaignData = dbo.getAllPending();
				// At-risk and funnel campaigns are evaluated first, without the gap, foreground
				// and scope filters below. evaluateRule still checks canShow and triggers.
				if(lstAtRiskCampData != null && lstAtRiskCampData.size() > 0) {
					for(CachedApiCall cmpData1 : lstAtRiskCampData) {
						String json = cmpData1.getJson();
						Campaign campaign = new Campaign(json);
						history = evaluateRule(campaign, cmpData1, ctxData, history);
					}
				}
				if(lstFunnelCampData != null && lstFunnelCampData.size() > 0) {
					for(CachedApiCall cmpData1 : lstFunnelCampData) {
						String json = cmpData1.getJson();
						Campaign campaign = new Campaign(json);
						history = evaluateRule(campaign, cmpData1, ctxData, history);
					}
				}
				// Event counts are stored back into each record first. The loop below parses the
				// same record objects, so its trigger checks see the new counts.
				for(CachedApiCall cmpData1 : lstCampaignData) {
					String json = cmpData1.getJson();
					Campaign campaign = new Campaign(json);
					campaign.recordEventCount(ctxData);
					cmpData1.setJson(campaign.getJson().toString());
					dbo.update(cmpData1);
				}
				// true once the push that was shown last has been held back
				boolean pushDeferred = false;
				CachedApiCall lastCmpData = null;
	    		for(CachedApiCall cmpData2 : lstCampaignData) {
		        	String json = cmpData2.getJson();
		        	
		        	Campaign campaign = new Campaign(json);

					boolean canShow = campaign.canShow(campaign.getType(), context, cmpData2.getShowCount(), history);
					boolean triggerRule = campaign.checkTriggers(ctxData, context);
	
			        if (canShow && triggerRule) {
			        	if(campaign.getType().equalsIgnoreCase("PUSH")){
			        		long interval = getDelay(campaign, cmpData2);
							long lastShownTime = cmpData2.getLastShown();
							long currentTime = System.currentTimeMillis();

							boolean canShowInGap = true;
							// A lastShown of 0 or less means never shown. With a gap of 300000 ms,
							// a push last shown 120000 ms ago is skipped.
							if((lastShownTime <= 0) || ((currentTime - lastShownTime) >= interval)) {
								canShowInGap = true;
							} else {
								canShowInGap = false;
							}

							if(! canShowInGap) continue;
			        	} else {
							boolean isForeground = isAppForeground();
							boolean isUiBlocking = isUiBlocking();

							// other campaigns are only shown in foreground while nothing else is up
							if(!isForeground || isUiBlocking) {
					    	    continue;
					    	}
			        	}
			        	
		        		campaign.setName(cmpData2.getName());
		        		campaign.setExecutionTime(cmpData2.getExecutionTime());

					    boolean hasWho = false;
		    			boolean hasWhat = false;
						boolean hasWhere = false;
						boolean hasScope = false;
						if(useWho) {
							hasWho = campaign.hasWhoRules();
						}
						if(useWhat) {
							hasWhat = campaign.hasWhatRules();
						}
						if(useLocation) {
							hasWhere = campaign.hasWhereRules();
						}
						if(useTime) {
							hasScope = campaign.isTimeRestricted();
						}
						//clear campaign that do not fall into the evaluation scope
						if(!hasScope && !hasWhere && !hasWho && !hasWhat) {
							continue;
						}
						if (campaign.isWithinDateRange()) {
							continue;
						}
						// The push shown last (AnalyticsHandler.currentPushId) is held back when
						// the push table has more than one row. Every later push that reaches
						// evaluateRule clears lastCmpData at 990, so the held push is evaluated
						// after the loop only if no other push was evaluated after it. All other
						// eligible pushes are evaluated in turn. hasCurrentRule() is always false,
						// so this block runs for every push. pushDataList is read only when the
						// campaign is the current push.
						if(campaign.getType().equalsIgnoreCase("PUSH") && !hasCurrentRule()) {
			        		if(isCurrentPush(campaign.getCampaignId()) && (pushDataList.size() > 1) && (lastCmpData == null)) {
				        		lastCmpData = cmpData2;
								pushDeferred = true;
				        		continue;
				        	}
				        	if(!pushDeferred && lastCmpData == null) {
				        		lastCmpData = cmpData2;
				        	} else {
				        		if(isCurrentPush(campaign.getCampaignId()) && lastCmpData != null) {
						        	pushDeferred = true;
					        		continue;
				        		}
					        	if(lastCmpData != null && !pushDeferred) {
					        		continue;
					        	}
				        	}
			        	}
			        	
						history = evaluateRule(campaign, cmpData2, ctxData, history);
						if(campaign.getType().equalsIgnoreCase("PUSH")) {
							// This is cleared even when evaluateRule did not show the push.
							lastCmpData = null;
						}
			        }
	    		}
	    		if(lastCmpData != null) {
		    		String json = lastCmpData.getJson();
		    		Campaign campaign = new Campaign(json);

					history = evaluateRule(campaign, lastCmpData, ctxData, history);
	    		}
				campaignExecutionHistory = dbo.queryTable(AppDataTable.ECampaignHistoryTbl, 0L, "");
				if (campaignExecutionHistory != null && campaignExecutionHistory.size() > 0) {
					CachedApiCall cmpData = campaignExecutionHistory.get(0);
					// history is written back only when it is non-null. Otherwise the row is
					// updated with its existing JSON.
					if(cmpData != null && history != null) {
						cmpData.setJson(history.toString());
					}
					dbo.update(cmpData);
				}

				TimeTickReceiver.setupTimeTickReceiver(context, false);
			} catch(Exception ignore) {}
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onPostExecute(Void param) {
			// doInBackground swallows all exceptions, so this reset runs after every completed
			// task and re-opens startRuleTask.
			fetching = false;
		}
	}
	
	/**
	 * Same as runWhenReady().
	 */
	public void start() {
		runWhenReady();
	}
	
	/**
	 * Starts an asynchronous task for checking eligible campaigns in different segments
	 * like locations, events, variables, etc. Does nothing while such a task is still running.
	 * @param ruleId
	 * 		  Type of rules - location, event, variable, etc.
	 */
	public void startRuleTask(String ruleId) {
		try {
			// Only one evaluation task runs at a time. Calls made meanwhile are dropped, not
			// queued.
			if(! fetching) {
			    fetching = true;
	            RuleEvaluationTask aTask = new RuleEvaluationTask(ruleId);
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	            else aTask.execute();
			}
		} catch(Exception ignore) {}
	}
	
	/**
	 * Sets the enabled flag.
	 * 
	 * @param enabled1
	 * 	The new value of the flag.
	 */
	public void setEnabled(boolean enabled1) {
	    enabled = enabled1;
	}
	
	/**
	 * Runs the rule engine now if the device id is known, otherwise after a short delay.
	 */
	public void runWhenReady() {
	    try{
	        String deviceId = Api.getDeviceId(context);
	        // Without a device id, the engine runs once after 2000 ms, whether or not an id has
	        // arrived by then.
	        if(deviceId != null && deviceId.length() > 0) {
	        	runRuleEngine();
	        } else {
	        	//defer for some more time to be able to receive user / device id
		        Timer timer = new Timer();
		        timer.schedule(new TimerTask() {
		            @Override
		            public void run() {
		            	runRuleEngine();
		            	timer.cancel();
		            }
		        }, 2000);	        	
	        }
	    } catch(Exception ignore) {
	    }
	}
	
	/**
	 * Does nothing.
	 */
	public void release() {}

	/**
	 * Same as release(); Api's name for it when the service stops.
	 */
	public void stop() {
		release();
	}

	/**
	 * Same as startRuleTask(String); Api's name for it on a context change.
	 */
	public void onContextChangeEvent(String ruleId) {
		startRuleTask(ruleId);
	}
}
