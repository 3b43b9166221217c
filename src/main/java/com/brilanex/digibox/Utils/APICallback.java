package com.brilanex.digibox.Utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brilanex.digibox.Value.PrefKey;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of every request callback. A reply whose body has "status" true goes to
 * onSuccessfullResponse; any other reply goes to onErrorResponse, always with a non-null body.
 */
public abstract class APICallback<T> implements Callback<T> {

    private final Context context;

    public APICallback(Context context) {
        this.context = context;
    }

    protected abstract void onSuccessfullResponse(Response<T> response) throws JSONException;

    /**
     * Default error handling: closes the progress dialog and shows the body's "message".
     */
    protected void onErrorResponse(Response<T> response) throws JSONException {
        CommonUtils.closeDialog(context);
        JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
        String message = jsonObject.optString(PrefKey.MESSAGE);
        if (context != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            if (response.body() == null) {
                // No parsed body (e.g. an HTTP error): the error body, or a bare status, takes its
                // place so onErrorResponse can read it.
                onErrorResponse(Response.success((T) errorBody(response), response.headers()));
            } else if (isStatusTrue(response.body())) {
                onSuccessfullResponse(response);
            } else {
                onErrorResponse(response);
            }
        } catch (JSONException e) {
            Log.e(APICallback.class.getName(), "Unreadable reply", e);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        CommonUtils.closeDialog(context);
        Log.e(APICallback.class.getName(), "Request failed", t);
    }

    private boolean isStatusTrue(T body) {
        try {
            JSONObject jsonObject = new JSONObject(body.toString());
            return jsonObject.optBoolean(PrefKey.STATUS, false);
        } catch (JSONException e) {
            return false;
        }
    }

    private JsonObject errorBody(Response<T> response) {
        JsonObject object = null;
        try {
            if (response.errorBody() != null) {
                object = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
            }
        } catch (Exception e) {
            Log.e(APICallback.class.getName(), "Unreadable error body", e);
        }
        if (object == null) {
            object = new JsonObject();
            object.addProperty(PrefKey.STATUS, false);
            object.addProperty(PrefKey.MESSAGE, response.message());
        }
        return object;
    }
}
