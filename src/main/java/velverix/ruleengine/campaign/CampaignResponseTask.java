/*
 * Sends a user's campaign responses to the server in the background and queues the request for
 * later if it cannot be sent. `sendBulkResponse` builds an `args` object holding the time-zone
 * offset and a `data` array. That array is either the caller's prebuilt array or one generated
 * response entry per campaign id. It then wraps `args` with app and device identity fields, either
 * as a JSON body sent by POST or as a query-style string sent by GET, depending on
 * `ServerConfig.useJsonBody`. A request that is not sent, or that does not return status 200, is
 * stored through `cacheApiCall`, and `onPostExecute` then asks the runtime for a garbage
 * collection.
 */
package velverix.ruleengine.campaign;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import velverix.activitysdk.Api;
import velverix.activitysdk.ContextSdk;
import velverix.analytics.handler.PayloadBuilder;
import velverix.context.device.SdkUtils;
import velverix.context.storage.AppDataStore;
import velverix.context.storage.AppDataStore.AppDataTable;
import velverix.context.storage.CachedApiCall;
import velverix.util.http.HttpRequester;
import velverix.util.types.CommonTypes;
import velverix.util.types.CommonTypes.CampaignTypes.CampaignType;
import velverix.util.types.CommonTypes.UrlTypes.UrlType;
import velverix.util.types.ServerConfig;

public class CampaignResponseTask extends AsyncTask<Void, Void, Void> {
	ArrayList<String> campaignIds = null;
	CampaignType eventType = null;
	/**
	 * Used as the response value only for the type codes listed in `sendBulkResponse`; every other
	 * code sends the type's name instead.
	 */
	String responseValue = "";
	/**
	 * Set only by the second constructor and read only when the type code is 1001; with the first
	 * constructor it stays null.
	 */
	JSONArray responseArray = null;
	Context context = null;
	
	public CampaignResponseTask(Context ctx, ArrayList<String> cmpIds, CampaignType type, String value) {
		context = ctx;
		campaignIds = cmpIds;
		eventType = type;
		responseValue = value;
	}
	/**
	 * For callers that already hold the full `data` array; `responseValue` is cleared so that the
	 * value-based path has nothing to send.
	 */
	public CampaignResponseTask(Context ctx, ArrayList<String> cmpIds, CampaignType type, JSONArray _responseArray) {
		context = ctx;
		campaignIds = cmpIds;
		eventType = type;
		responseValue = "";
		responseArray = _responseArray;
	}

	/**
	 * Stores the finished payload with a timestamp in seconds, marked as a GET URL type and a
	 * campaign report API call. Any store failure is swallowed, so in that case the report is
	 * dropped without notice.
	 */
	private void cacheApiCall(String mergedUri) {
		try {
			AppDataStore storeInstance = AppDataStore.getInstance(context);
	    	CachedApiCall cachedApiCallEntity = new CachedApiCall();
	
	    	cachedApiCallEntity.setTimestamp(System.currentTimeMillis() / 1000);
	    	cachedApiCallEntity.setTableName(AppDataTable.ECachedApiCallsTbl.toString());
	    	cachedApiCallEntity.setUrlType(UrlType.GET_UrlType.getCode());
	    	cachedApiCallEntity.setApiType(CommonTypes.ApiTypes.ApiType.CMP_REPORTAPI.getCode());
	    	cachedApiCallEntity.setPayload(mergedUri);
	    	
	    	storeInstance.insert(cachedApiCallEntity);
		} catch (Exception e) {}
	}
	/**
	 * If `ContextSdk` throws, the app id and both keys stay empty strings and the request is still
	 * built and sent with them.
	 */
	protected Void sendBulkResponse(Void... params) {
		String appId = "";
		String apiKey = "";
		String appKey = "";
	    ContextSdk contextSdk = null;
	    
		try {
		    contextSdk = new ContextSdk(context);
	    	appId = contextSdk.getAppId();
	    	apiKey = contextSdk.getApiKey();
	    	appKey = contextSdk.getAppKey();
		 } catch (Exception e) {}
		 		
		String serverUrl = ServerConfig.baseUrl + "/i/V1/campaigns/bulkResponse?";
		
		JSONObject argsObject = new JSONObject();
		try {
			// Offset of the default zone from UTC at this instant, in seconds, so daylight saving
			// is included; for UTC+5:30 it is 19800000 ms / 1000 = 19800.
			argsObject.put("_tz", (TimeZone.getDefault().getOffset(System.currentTimeMillis())/1000));
			
			JSONArray dataArray = null;
			
			// A null `eventType` throws here and is caught, leaving `args` without a `data` key.
			if (eventType.getCode() == 1001) 
				dataArray = responseArray;
			else {
				dataArray = new JSONArray();
				for (String campaignId : campaignIds) {
					JSONObject dataObject = new JSONObject();
		
					dataObject.put("campid", campaignId);
		
					// This local array, not the field, holds the single response object for one
					// campaign.
					JSONArray responseArray = new JSONArray();
		
					JSONObject responseObject = new JSONObject();
					int qid = eventType.getCode();
					
					// For example, code 2001 with value "4" yields
					// `{"value":"4","extra":"","qid":2001}`, while other codes carry the type's
					// `toString()` as the value.
					String responseValue = eventType.toString();
					if (qid == 1000 || qid == 2001 || qid == 2002 || qid == 2003)
						responseValue = this.responseValue;
					
					responseObject.put("value", responseValue);
					responseObject.put("extra", "");
					
					responseObject.put("qid", qid);
		
					responseArray.put(responseObject);
		
					dataObject.put("response", responseArray);
		
					dataArray.put(dataObject);
				}
			}
			
			argsObject.put("data", dataArray);
		} catch (Exception e) {}
				
		try {
			String payload = "";
			// In the string form, only `args` is URL-encoded; every other value is concatenated as
			// returned.
			if (ServerConfig.useJsonBody) {
				JSONObject jsonPayload = new JSONObject();
				jsonPayload.put("app_key", appKey);
				jsonPayload.put("app_id", appId);
				jsonPayload.put("api_key", apiKey);
				jsonPayload.put("timestamp", (System.currentTimeMillis() / 1000));
				jsonPayload.put("device_id", Api.getDeviceId(context));
				jsonPayload.put("appuserid", Api.getUserId(context));
				jsonPayload.put("android_id", Api.getAndroidId(context));
				jsonPayload.put("childAppId", ContextSdk.getChildId(context));
				jsonPayload.put("app_version", PayloadBuilder.getAppVersion(context));
				jsonPayload.put("app_package", PayloadBuilder.getAppPackage(context));
				jsonPayload.put("metrics",  PayloadBuilder.buildContextObject(context));
				jsonPayload.put("sdk_version", "SDK_v2.5.02");
				jsonPayload.put("sdk_i_version", 2502);
				jsonPayload.put("message_id", SdkUtils.generateUniqueId());
				jsonPayload.put("args", argsObject);

				payload = jsonPayload.toString();
			} else {
				payload = payload + "app_key=" + appKey;
				payload = payload + "&app_id=" + appId;
				payload = payload + "&api_key=" + apiKey;
				payload = payload + "&timestamp=" + (System.currentTimeMillis()/1000);
				payload = payload + "&device_id=" + Api.getDeviceId(context);
				payload = payload + "&appuserid=" + Api.getUserId(context);
				payload = payload + "&android_id=" + Api.getAndroidId(context);
				payload = payload + "&childAppId=" + ContextSdk.getChildId(context);
				payload = payload + "&app_version=" + PayloadBuilder.getAppVersion(context);
				payload = payload + "&app_package=" + PayloadBuilder.getAppPackage(context);
				payload = payload + "&metrics=" + PayloadBuilder.getContextString(context, true);
				payload = payload + "&sdk_version=" + "SDK_v2.5.02";
				payload = payload + "&sdk_i_version=" + 2502;
				payload = payload + "&message_id=" + SdkUtils.generateUniqueId();
				payload = payload + "&args=" + URLEncoder.encode(argsObject.toString(), "UTF-8");
			}
				
			boolean callSuccess = false;
			// On an unregistered device nothing is sent and `callSuccess` stays false, so the
			// payload is cached.
			if (Api.isDeviceRegistered(context)) {
			    HttpRequester httpRequester = new HttpRequester(context);

				if (ServerConfig.useJsonBody) {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json");
					httpRequester.post(serverUrl, payload, headers);
				} else
					httpRequester.get(serverUrl, payload, null);

				// Only status 200 counts as delivered; any other status leads to caching.
				if (httpRequester.getStatusCode() == 200) { 
					callSuccess = true;
				}
			}
			
			// An exception thrown earlier in this block jumps past this line, so in that case
			// nothing is cached.
			if (!callSuccess)
				cacheApiCall(payload);
		}catch(Exception Ex){}	
		return null;
	}
	/**
	 * Runs on the UI thread after each task and only requests a collection.
	 */
	protected void collectGarbage(Void result) {
        Runtime.getRuntime().gc();
    }
	@Override
    protected void onPostExecute(Void result) {
        collectGarbage(result);
    }
	/**
	 * All work runs off the main thread through `sendBulkResponse`.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		return sendBulkResponse(params);
	}


}
