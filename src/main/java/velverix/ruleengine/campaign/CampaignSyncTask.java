/*
 * Synchronises campaign rules with the server and stores the campaigns it receives. When run as a
 * task, `syncInBackground` uses a static flag to allow one sync at a time, and `processIntent`
 * reads rule extras from the intent and asks `DataSyncReceiver` for a combined fetch. The public
 * methods `processCampaigns`, `deleteAtRisk` and `deleteFunnel` each take a JSON array string of
 * campaigns and write them into `AppDataStore` tables, firing a received event for each campaign
 * they store. `processCampaigns` also drops duplicates and deleted campaigns, applies who-rule
 * matching, records the latest start time and triggers follow-up events.
 */
package velverix.ruleengine.campaign;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextData;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.EventDispatcher;
import velverix.analytics.handler.PackageEventReceiver;
import velverix.context.counthandler.DataSyncReceiver;
import velverix.context.counthandler.TimeTickReceiver;
import velverix.context.device.PrefsStore;
import velverix.context.device.SdkUtils;
import velverix.context.storage.AppDataStore;
import velverix.context.storage.AppDataStore.AppDataTable;
import velverix.context.storage.CachedApiCall;
import velverix.context.storage.Campaign;
import velverix.context.ui.UIEventsHandler;
import velverix.util.types.CommonTypes;
import velverix.util.types.CommonTypes.CampaignTypes.CampaignType;

public class CampaignSyncTask extends AsyncTask<Void, Void, Void> {
	Context context = null;
	Intent intent = null;
	/**
	 * Static, so it is shared by every instance. It is set in `syncInBackground` and cleared in
	 * the `finally` block of `processIntent`.
	 */
	private static boolean running = false;
    /**
     * Captured once at construction: a task built while another is running does nothing, even if
     * that other task finishes before this one executes.
     */
    private boolean alreadyStarted = false;
    
	public CampaignSyncTask(Intent intent, Context ctx) {
		context = ctx;
		this.intent = intent;

        if (running)
            alreadyStarted = true;
	}
	
	/**
	 * Removes every row returned for the at-risk table; errors are swallowed, so some rows may
	 * remain.
	 */
	private void deleteAtRiskCampaigns(AppDataStore storeInstance){
		try {
			List<CachedApiCall> cachedApiCallEntities = storeInstance.queryTable(AppDataTable.EAppAtRiskCmpTbl, 0, "");
	    	
	    	if (cachedApiCallEntities != null && cachedApiCallEntities.size() > 0) {
			 	for(CachedApiCall cachedApiCallEntity : cachedApiCallEntities) 
					storeInstance.delete(cachedApiCallEntity);
	    	}	
		} catch (Exception e) {}		
	}
	
	private void deleteFunnelCampaigns(AppDataStore storeInstance){
		try {
			List<CachedApiCall> cachedApiCallEntities = storeInstance.queryTable(AppDataTable.EAppFunnelCmpTbl, 0, "");
	    	
	    	if (cachedApiCallEntities != null && cachedApiCallEntities.size() > 0) {
			 	for(CachedApiCall cachedApiCallEntity : cachedApiCallEntities) 
					storeInstance.delete(cachedApiCallEntity);
	    	}	
		} catch (Exception e) {}		
	}

	/**
	 * Work happens only when no sync is marked running and none was running when this task was
	 * built.
	 */
	protected Void syncInBackground(Void... params2) {
		try {
            if (!running && !alreadyStarted) {
                running = true;
                processIntent(intent);
            }
        } catch (Exception e) {}		
		
		return null;
	}
	/**
	 * The `finally` block also runs on the early return for an unregistered device, so `running`
	 * is always reset once this method is entered.
	 */
	public void processIntent(final Intent intent){
		try {
			if (!Api.isDeviceRegistered(context))
				return;

	    	String ruleId = "";
	    	// A missing intent or a missing or empty extra all become "", so the fetch below never
	    	// receives null.
	    	if (intent != null){
	    		ruleId = intent.getStringExtra("RuleId");

	    		if (ruleId == null || ruleId.isEmpty())
	    			ruleId = "";
	    	}
	    		    	
	    	String ruleAction = "";
	    	if (intent != null){
	    		ruleAction = intent.getStringExtra("RuleAction");
	    		
	    		if (ruleAction == null || ruleAction.isEmpty())
	    			ruleAction = "";
	    	}
	 
	    	String forced = "";
	    	if (intent != null){
	    		forced = intent.getStringExtra("Forced");
	    		
	    		if (forced == null || forced.isEmpty())
	    			forced = "";
	    	}
	    	
	    	// The comparison ignores case, so an action of "Deleted" also skips the fetch.
	    	if (!ruleAction.equalsIgnoreCase("deleted"))
	    		DataSyncReceiver.doCombineGetRequest(context, ruleId, ruleAction, forced);
		} catch (Exception e){
		} finally {
			running = false;
		}
	}
	/**
	 * Each element needs string fields "t" and "_id"; an element missing either is skipped by the
	 * per-element catch. Invalid JSON for the whole array aborts the method before anything is
	 * stored.
	 */
	public void processCampaigns(final String cmpsData) {
		try {
			JSONArray jsonArray = new JSONArray(cmpsData);
			
			AppDataStore storeInstance = AppDataStore.getInstance(context);
		    ContextSdk contextSdk = new ContextSdk(context);
		    ContextData currentContext = contextSdk.getCurrentContext();
			
		    // Holds the largest "st" seen. For example, st values 100, 250 and 180 leave 250.
		    // Entries with id "xxxxx" and entries without a readable "st" do not count.
		    long lastCampaignPullTime = -1;
		    ArrayList<String> receivedCampaigns = new ArrayList<String>();
		    
		    for (int i = 0; i < jsonArray.length(); i++) {
		    	try {
			    	JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					String type = jsonObject.getString("t");
					String id = jsonObject.getString("_id");
					
					try {
						if (!id.equalsIgnoreCase("xxxxx")) {
							long cmpstime = jsonObject.getLong("st");
							if (cmpstime > lastCampaignPullTime)
								lastCampaignPullTime = cmpstime;
						}
					} catch (Exception e) {}
	
					// An entry with id "xxxxx" is skipped when the feedback table already holds a
					// payload with that same id.
					boolean isDuplicateFeedback = false;
					if (id.equalsIgnoreCase("xxxxx")) {
						List<CachedApiCall> cachedApiCallEntities = storeInstance.queryTable(AppDataTable.EAppFeedbackCmpTbl, 0, "");
				    	
				    	if (cachedApiCallEntities != null && cachedApiCallEntities.size() > 0) {
							for(CachedApiCall cachedApiCallEntity : cachedApiCallEntities) {
								try {		   
									JSONObject obj = new JSONObject(cachedApiCallEntity.getPayload());
									
									String cmpId = obj.getString("_id");
									if (cmpId.equalsIgnoreCase("xxxxx")) {
										isDuplicateFeedback = true;
										break;
									}
								} catch (Exception e){}
							}
				    	}
					}
					
					if (isDuplicateFeedback)
						continue;
					
					// Deleted campaigns are removed from the store; already stored ones are skipped
					try {
						// Ids match ignoring case. The same flag is reused here to skip a campaign
						// of any type that is already stored.
						List<CachedApiCall> cachedApiCallEntities = storeInstance.getAllPending();
						if (jsonObject.optBoolean("d", false)) {						
					    	if (cachedApiCallEntities != null && cachedApiCallEntities.size() > 0) {
								for(CachedApiCall cachedApiCallEntity : cachedApiCallEntities) {
									try {		   
										JSONObject obj = new JSONObject(cachedApiCallEntity.getPayload());
										
										String cmpId = obj.getString("_id");
										if (cmpId.equalsIgnoreCase(id))
											storeInstance.delete(cachedApiCallEntity);										
									} catch (Exception e){}
								}
					    	}
							
							continue;
						} else {
					    	if (cachedApiCallEntities != null && cachedApiCallEntities.size() > 0) {
								for(CachedApiCall cachedApiCallEntity : cachedApiCallEntities) {
									try {		   
										JSONObject obj = new JSONObject(cachedApiCallEntity.getPayload());
										
										String cmpId = obj.getString("_id");
										if (cmpId.equalsIgnoreCase(id)) {
											isDuplicateFeedback = true;
											break;
										}
									} catch (Exception e){}
								}
					    	}
						}
					} catch (Exception e){}
					
					if (isDuplicateFeedback)
						continue;
					
					// -1: drop the campaign, -2: store it without showing
					boolean showCampaign = true;
					// Any other result, or an exception while building or matching the campaign,
					// leaves the campaign shown.
					try {
						Campaign campaign = new Campaign(jsonObject.toString());  
						if (campaign.hasWhoRules()) {
							int condition = campaign.countWhoMatches(currentContext);
							if (condition == -1)
								continue;
							if (condition == -2)
								showCampaign = false;
						}
					} catch (Exception e) {}
					
			    	CachedApiCall cachedApiCallEntity = new CachedApiCall();
			    	// Shown campaigns get status 1, and all except id "xxxxx" are collected and
			    	// announced. Hidden ones are stored with the entity's default status.
			    	if (showCampaign) {
			    		if (!id.equalsIgnoreCase("xxxxx")) {
	    					receivedCampaigns.add(id);
	    					EventDispatcher.sendEventAsync(CampaignType.CmpTypeReceived.getEventName(), id, null, this.context);
			    		}
			    				
						cachedApiCallEntity.setStatus(1);
					}
			    	
					// Type matching ignores case; an unknown type leaves the table name unset, and
					// the entity is still inserted.
					if (type.equalsIgnoreCase("FEEDBACK"))
						cachedApiCallEntity.setTableName(AppDataTable.EAppFeedbackCmpTbl.toString());
					else if (type.equalsIgnoreCase("PUSH"))
						cachedApiCallEntity.setTableName(AppDataTable.EAppPushCmpTbl.toString());
					else if (type.equalsIgnoreCase("IN-APP"))
						cachedApiCallEntity.setTableName(AppDataTable.EAppInAppCmpTbl.toString());
					else if (type.equalsIgnoreCase("RATING"))
						cachedApiCallEntity.setTableName(AppDataTable.EAppRatingCmpTbl.toString());
					else if (type.equalsIgnoreCase("SURVEY"))
						cachedApiCallEntity.setTableName(AppDataTable.EAppSurveyCmpTbl.toString());
		
					cachedApiCallEntity.setPayload(jsonObject.toString());
	
			    	storeInstance.insert(cachedApiCallEntity);
		    	} catch (Exception e) {
		    		
		    	}
		    }

			// Saved only when at least one "st" value was read.
			if (lastCampaignPullTime != -1)
				PrefsStore.saveLong("lastCampaignPullTime", lastCampaignPullTime, context);
		    
		    // The voting event fires only when at least one shown campaign arrived and no campaign
		    // is currently visible.
		    if (receivedCampaigns.size() > 0) {
			    if (!UIEventsHandler.isCmpgVisible) {
					try {
						String votingType = CommonTypes.UserAttributes.UserAttribute.TIME.toString();
						Api.getInstance().dispatchEvent("votingmgr_already_voted", "votingmgr_voting_type", votingType);						
					} catch (Exception e) {
						SdkUtils.logDebug("Exception : " + e.getLocalizedMessage());
					}
			    }
		    }

			// On API level 19 and below, the feedback form is triggered directly from here.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
				PackageEventReceiver.showFeedbackForm(context);
			
			// Reached only when the whole array parsed; a parse failure skips this setup.
			TimeTickReceiver.setupTimeTickReceiver(context, true);
		} catch (Exception e) { }
	}
	/**
	 * Replaces the at-risk table's contents. Because the array is parsed before the table is
	 * cleared, invalid JSON leaves the old rows in place. "t" is read but not used, yet an entry
	 * without it is not stored.
	 */
	public void deleteAtRisk(final String cmpsData) {
		try {
			JSONArray jsonArray = new JSONArray(cmpsData);
			
			AppDataStore storeInstance = AppDataStore.getInstance(context);
			deleteAtRiskCampaigns(storeInstance);
			
		    for (int i = 0; i < jsonArray.length(); i++) {		
		    	try {
			    	JSONObject jsonObject = jsonArray.getJSONObject(i);
					
			    	CachedApiCall cachedApiCallEntity = new CachedApiCall();
					String type = jsonObject.getString("t");
					String id = jsonObject.getString("_id");
					
					cachedApiCallEntity.setTableName(AppDataTable.EAppAtRiskCmpTbl.toString());
		
					cachedApiCallEntity.setPayload(jsonObject.toString());
	
			    	storeInstance.insert(cachedApiCallEntity);
					
					EventDispatcher.sendEventAsync(CampaignType.CmpTypeReceived.getEventName(), id, null, this.context);
		    	} catch (Exception e) {}
			}	    
		} catch (Exception e) {}		
	}
	/**
	 * Same replace-then-insert flow as `deleteAtRisk` for the funnel table, but only "_id" is
	 * required for each entry.
	 */
	public void deleteFunnel(final String cmpsData) {
		try {
			JSONArray jsonArray = new JSONArray(cmpsData);
			
			AppDataStore storeInstance = AppDataStore.getInstance(context);
			deleteFunnelCampaigns(storeInstance);
			
		    for (int i = 0; i < jsonArray.length(); i++) {		
		    	try {
			    	JSONObject jsonObject = jsonArray.getJSONObject(i);
					
			    	CachedApiCall cachedApiCallEntity = new CachedApiCall();
					String id = jsonObject.getString("_id");
		
					cachedApiCallEntity.setTableName(AppDataTable.EAppFunnelCmpTbl.toString());
		
					cachedApiCallEntity.setPayload(jsonObject.toString());
	
			    	storeInstance.insert(cachedApiCallEntity);
					
					EventDispatcher.sendEventAsync(CampaignType.CmpTypeReceived.getEventName(), id, null, this.context);				
		    	} catch (Exception e) {}
			}	    
		} catch (Exception e) {}		
	}

	@Override
	protected Void doInBackground(Void... params) {
		return syncInBackground(params);
	}	
}
