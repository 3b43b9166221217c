/*
 * Turns each backend operation into one asynchronous HTTP request. Almost every method builds a
 * body from its arguments, either a Gson JsonObject or an OkHttp multipart form. Many also add the
 * signed-in user's email and organization id read through CommonUtils.fetchPreference. The method
 * then gets an Api proxy from the Retrofit instance returned by ApiCall.getClient() and enqueues
 * the matching call with the caller's APICallback. Nothing is returned, and the class holds no
 * state between calls, so results reach callers only through their callbacks. The two upload
 * helpers near the end skip Retrofit and send a raw PUT through their own OkHttpClient.
 */
package com.brilanex.digibox.Utils;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.brilanex.digibox.Value.Constants;
import com.brilanex.digibox.Value.PrefKey;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;

public class ApiUtils {


    public static void userLogin(String workSpace, String email, String password, APICallback<JsonObject> apiCallback) {
        // A new Api proxy is created on every call from whatever Retrofit instance
        // ApiCall.getClient() returns, and every Retrofit-based method in the class follows this
        // pattern. Headers, base URL and converters therefore all come from ApiCall, not from
        // here.
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("workspace", workSpace);
        object.addProperty("logUsername", email);
        object.addProperty("logUserpass", password);
        // Both flags are added as JSON numbers, not strings. The body becomes workspace,
        // logUsername and logUserpass as text, then mobile_application 1 and force_delete_sessions
        // 0.
        object.addProperty("mobile_application",1);
        object.addProperty("force_delete_sessions",0);

        Call<JsonObject> call = apiInterface.login(object);
        // enqueue returns at once and the outcome arrives later on apiCallback. The callback must
        // therefore be a retrofit2 Callback of JsonObject. A Call can be enqueued only once, which
        // is why each method builds a new Call.
        call.enqueue(apiCallback);
    }

    /**
     * Sends the same body to the same login endpoint as userLogin except that
     * force_delete_sessions is 1 instead of 0. That one number is all that separates the two
     * requests, so callers choose between them by choosing the method.
     */
    public static void userLoginActivate(String workSpace, String email, String password, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("workspace", workSpace);
        object.addProperty("logUsername", email);
        object.addProperty("logUserpass", password);
        object.addProperty("mobile_application",1);
        object.addProperty("force_delete_sessions",1);

        Call<JsonObject> call = apiInterface.login(object);
        call.enqueue(apiCallback);
    }

    /**
     * Targets a separate loginNew endpoint and names the credentials email and password rather
     * than logUsername and logUserpass. It sends neither the mobile_application flag nor the
     * force_delete_sessions flag.
     */
    public static void userLoginNew(String workSpace, String email, String password, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("workspace", workSpace);
        object.addProperty("email", email);
        object.addProperty("password", password);

        Call<JsonObject> call = apiInterface.loginNew(object);
        call.enqueue(apiCallback);
    }

    /**
     * Posts to verifyOtp using the email and password key names, with otp_data holding the code.
     * The flags are force_delete_sessions 0 and mobile_application 1, both as JSON numbers.
     */
    public static void verifyOtp(String workSpace, String email, String password, String otpValue, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("workspace", workSpace);
        object.addProperty("email", email);
        object.addProperty("password", password);
        object.addProperty("otp_data", otpValue);
        object.addProperty("force_delete_sessions",0);
        object.addProperty("mobile_application",1);

        Call<JsonObject> call = apiInterface.verifyOtp(object);
        call.enqueue(apiCallback);
    }

    /**
     * Same flags and otp_data as verifyOtp, but the credentials use the logUsername and
     * logUserpass key names and the call goes to the verifyOtpForDev endpoint.
     */
    public static void verifyOtpForDev(String workSpace, String email, String password, String otpValue, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("workspace", workSpace);
        object.addProperty("logUsername", email);
        object.addProperty("logUserpass", password);
        object.addProperty("otp_data", otpValue);
        object.addProperty("force_delete_sessions",0);
        object.addProperty("mobile_application",1);

        Call<JsonObject> call = apiInterface.verifyOtpForDev(object);
        call.enqueue(apiCallback);
    }

    /**
     * The force_delete_sessions 1 counterpart of verifyOtpForDev. Its body contains no
     * mobile_application property, so only workspace, the two credentials, otp_data and the flag
     * are sent.
     */
    public static void verifyOtpForDevActivate(String workSpace, String email, String password, String otpValue, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("workspace", workSpace);
        object.addProperty("logUsername", email);
        object.addProperty("logUserpass", password);
        object.addProperty("otp_data", otpValue);
        object.addProperty("force_delete_sessions",1);

        Call<JsonObject> call = apiInterface.verifyOtpForDev(object);
        call.enqueue(apiCallback);
    }

    /**
     * The force_delete_sessions 1 counterpart of verifyOtp, using the email and password keys and
     * the verifyOtp endpoint. Like verifyOtpForDevActivate, it sends no mobile_application
     * property.
     */
    public static void verifyOtpActivate(String workSpace, String email, String password, String otpValue, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("workspace", workSpace);
        object.addProperty("email", email);
        object.addProperty("password", password);
        object.addProperty("otp_data", otpValue);
        object.addProperty("force_delete_sessions",1);

        Call<JsonObject> call = apiInterface.verifyOtp(object);
        call.enqueue(apiCallback);
    }

    /**
     * Builds the body from three stored preferences. Email and organization id are read through
     * the context argument, but user_token is read through AppController.getAppContext(). The
     * token therefore comes from the application-level context whichever context the caller
     * passes.
     */
    public static void logoutProper(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();

        object.addProperty("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL));
        object.addProperty("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));
        object.addProperty("user_token", CommonUtils.fetchPreference(AppController.getAppContext(), PrefKey.TOKEN));
        Call<JsonObject> call = apiInterface.logoutProper(object);
        call.enqueue(apiCallback);
    }
    /**
     * Unlike logoutProper, this sends a log-style record: log_type "logout", an empty any_other
     * string, and file_id and folder_id both 0 as numbers. The stored email and organization id
     * complete it, and no token is included.
     */
    public static void logout(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("log_type", "logout");
        object.addProperty("any_other", "");
        object.addProperty("file_id", 0);
        object.addProperty("folder_id", 0);
        object.addProperty("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL));
        object.addProperty("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));

        Call<JsonObject> call = apiInterface.logout(object);
        call.enqueue(apiCallback);
    }

    /**
     * The body is an empty JSON object, so the request carries nothing from this method. What the
     * endpoint answers with depends only on what ApiCall's client adds to every request.
     */
    public static void userDetails(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();

        Call<JsonObject> call = apiInterface.userDetails(object);
        call.enqueue(apiCallback);
    }

    /**
     * Also sends an empty JSON object, now to the storage-usage endpoint. The context parameter is
     * not read here.
     */
    public static void usedTotalStorageByUser(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();

        Call<JsonObject> call = apiInterface.usedTotalStorageByUser(object);
        call.enqueue(apiCallback);
    }

    /**
     * Asks for the top-level listing of one view. The three filter keys are sent as empty strings,
     * so no filter is applied from this side. filterHomeFileFolder hits the same endpoint with the
     * filters filled in.
     */
    public static void userFileFolderQuery(Context context, String viewName, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("view_type", viewName);
        object.addProperty("filter_by_format", "");
        object.addProperty("filter_by_name", "");
        object.addProperty("filter_by_size", "");

        Call<JsonObject> call = apiInterface.userFileFolderQuery(object);
        call.enqueue(apiCallback);
    }

    /**
     * Uses a multipart form rather than JSON, so every value travels as text. The folder id
     * becomes text by string concatenation, for example 42 becomes "42". All four filter fields,
     * including filter_by_tags, are empty strings.
     */
    public static void subFolderfileQuery(Context context, String viewName,int folderID, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("folder_parent_id", ""+folderID)
                .addFormDataPart("view_type", viewName)
                .addFormDataPart("filter_by_size", "")
                .addFormDataPart("filter_by_name", "")
                .addFormDataPart("filter_by_format", "")
                .addFormDataPart("filter_by_tags", "")
                .addFormDataPart("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL))
                .addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID))
                .build();

        Call<JsonObject> call = apiInterface.subFolderQuery(requestBody);
        call.enqueue(apiCallback);
    }


    /**
     * parentId goes out as folder_id and folderVal as is_resource, both as text through
     * String.valueOf. checkbox_folder_parent is always "0". For example,
     * createFolderWithColor(ctx, 1, 15, "Reports", "#ff0000", cb) sends folder_id "15", folderName
     * "Reports", folder_color "#ff0000" and is_resource "1".
     */
    public static void createFolderWithColor(Context context, int folderVal, int parentId, String folderName, String color, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("folder_id", String.valueOf(parentId))
                .addFormDataPart("folderName", folderName)
                .addFormDataPart("folder_color", color)
                .addFormDataPart("is_resource", String.valueOf(folderVal))
                .addFormDataPart("checkbox_folder_parent", "0")
                .addFormDataPart("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL))
                .addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID))
                .build();

        Call<JsonObject> call = apiInterface.createFolder(requestBody);
        call.enqueue(apiCallback);
    }


    /**
     * The RequestBody is forwarded unchanged. The caller is responsible for building its whole
     * content, including any identity fields, because none are added here.
     */
    public static void uploadFile(Context context, RequestBody filePath, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.uploadFile(filePath);
        call.enqueue(apiCallback);
    }

    /**
     * The folder id is sent as a JSON number under folder_id, and the body has no other fields.
     */
    public static void deleteFolder(Context context, int folderId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("folder_id", folderId);

        Call<JsonObject> call = apiInterface.deleteFolder(object);
        call.enqueue(apiCallback);
    }

    /**
     * The caller's prebuilt body goes to the multi-item delete endpoint as is. This method adds no
     * email or organization fields, unlike the form builders above.
     */
    public static void deleteFileFolder(RequestBody requestBody, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.deleteMultipleFileFolder(requestBody);
        call.enqueue(apiCallback);
    }

    /**
     * Forwards the caller's body to the multi-item restore endpoint without changes. As with
     * deleteFileFolder, whatever selection and identity fields the server needs must already be in
     * that body.
     */
    public static void RestoreFileFolder(RequestBody requestBody, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.restoreMultipleFileFolder(requestBody);
        call.enqueue(apiCallback);
    }

    /**
     * Forwards the caller's body unchanged to the endpoint for permanent multi-item deletion.
     */
    public static void permanentdeleteFileFolder(RequestBody requestBody, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.permanentDeleteMultipleFileFolder(requestBody);
        call.enqueue(apiCallback);
    }

    /**
     * One of two deleteFile overloads, and both reach apiInterface.deleteFile. This one wraps a
     * numeric id as file_id, while the JsonObject overload further down sends a caller-built body.
     * Java picks between them by the type of the second argument.
     */
    public static void deleteFile(Context context, int fileId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("file_id", fileId);

        Call<JsonObject> call = apiInterface.deleteFile(object);
        call.enqueue(apiCallback);
    }

    /**
     * Passes the caller's JsonObject straight to the userSearch endpoint, which is the same
     * endpoint userSearch below uses. The two methods differ only in name.
     */
    public static void searchName(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        Call<JsonObject> call = apiInterface.userSearch(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends the caller's JSON body to the single-assignment endpoint without adding fields.
     */
    public static void assignFileFolder(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        Call<JsonObject> call = apiInterface.assignFileFolder(object);
        call.enqueue(apiCallback);
    }
    /**
     * The multi-item assignment variant takes a prebuilt RequestBody instead of JSON and forwards
     * it unchanged.
     */
    public static void assignMultiFileFolder(Context context, RequestBody requestBody, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        Call<JsonObject> call = apiInterface.assignMultiFileFolder(requestBody);
        call.enqueue(apiCallback);
    }
    /**
     * The caller's JsonObject is sent as is, so every key the overview endpoint reads must already
     * be in it.
     */
    public static void fileOverview(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.fileOverview(object);
        call.enqueue(apiCallback);
    }
    /**
     * Forwards the caller's JSON to the embed-link endpoint without modification.
     */
    public static void fileEmbedLink(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.fileEmbedLink(object);
        call.enqueue(apiCallback);
    }
    /**
     * Forwards the caller's JSON to the assigned-users endpoint without modification.
     */
    public static void fileAssignedUsers(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.fileAssignedUsers(object);
        call.enqueue(apiCallback);
    }

    /**
     * Forwards the caller's JSON to the tag-lookup endpoint without modification.
     */
    public static void getFileTags(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.getFileTags(object);
        call.enqueue(apiCallback);
    }

    /**
     * file_id is sent under the key file_selected. updated_file is attached with add, so it stays
     * a real nested JSON array, for example ["a","b"]. The filter methods below differ: they
     * convert their arrays to text, so the same array would arrive there as the string
     * "[\"a\",\"b\"]".
     */
    public static void updatetags(Context context, String file_id,String update_type,JsonArray updated_file, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("file_selected",file_id);
        object.addProperty("update_type",update_type);
        object.add("updated_file",updated_file);
        object.addProperty("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL));
        object.addProperty("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));
        Call<JsonObject> call = apiInterface.updateFileTags(object);
        call.enqueue(apiCallback);
    }

    /**
     * Forwards the caller's JSON to the file-downloads endpoint without modification.
     */
    public static void getFileDownloads(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.getFileDownloads(object);
        call.enqueue(apiCallback);
    }

    /**
     * Despite its name, this method calls apiInterface.getActivityLogs with the caller's JSON. Any
     * change to how views are fetched has to follow that endpoint.
     */
    public static void getFileViews(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.getActivityLogs(object);
        call.enqueue(apiCallback);
    }

    /**
     * Forwards the caller's JSON to the comment-list endpoint without modification.
     */
    public static void getFileComments(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.getFileComments(object);
        call.enqueue(apiCallback);
    }

    /**
     * Forwards the caller's JSON to the endpoint that returns comments together with images.
     */
    public static void getFileCommentsWithImage(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.getFileCommentswithImages(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends the caller's JSON to the user-log endpoint as given.
     */
    public static void setUserLog(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        Call<JsonObject> call = apiInterface.setUserLog(object);
        call.enqueue(apiCallback);
    }

    /**
     * Builds a multipart comment form. The file part holds the output string as text, next to
     * email, organization id, file_id, a file_size from CommonUtils.getRealSizeFromUri, and the
     * comment. The request is enqueued only after the try block finishes without an IOException.
     */
    public static void uploadCommentWithImage(Context context, String fileID, String comment, String output, Uri fileUri, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Opening the stream in try-with-resources closes it on both paths, whether the form gets
        // built or an IOException leaves the block.
        try (InputStream inputStream = context.getContentResolver().openInputStream(fileUri)) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"),IOUtils.toByteArray(inputStream));

            requestBody.addFormDataPart("file",output);
            requestBody.addFormDataPart("email",CommonUtils.fetchPreference(context,PrefKey.EMAIL));
            requestBody.addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));
            requestBody.addFormDataPart("file_id",fileID);
            requestBody.addFormDataPart("file_size",CommonUtils.getRealSizeFromUri(context,fileUri));
            requestBody.addFormDataPart("comment",comment);
        } catch (IOException e) {
            e.printStackTrace();
            apiCallback.onFailure(null, e);
            return;
        }
        // The builder is turned into a body only here, after every form part has been added inside
        // the try block.
        Call<JsonObject> call = apiInterface.uploadCommentWithImage(requestBody.build());
        call.enqueue(apiCallback);
    }

    /**
     * This deleteFile overload sends the caller's JSON body unchanged to the same delete endpoint
     * as the numeric overload above.
     */
    public static void deleteFile(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        Call<JsonObject> call = apiInterface.deleteFile(object);
        call.enqueue(apiCallback);
    }

    /**
     * Forwards the caller's JSON to the file-update endpoint without adding fields.
     */
    public static void updateFile(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        Call<JsonObject> call = apiInterface.updateFile(object);
        call.enqueue(apiCallback);
    }

    /**
     * Note the argument order: folderId comes before fileId. Both go out as JSON numbers under
     * file_id and folder_id.
     */
    public static void moveToResource(Context context, int folderId, int fileId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        JsonObject object = new JsonObject();
        object.addProperty("file_id", fileId);
        object.addProperty("folder_id", folderId);

        Call<JsonObject> call = apiInterface.moveToResource(object);
        call.enqueue(apiCallback);
    }

    /**
     * Builds exactly the body moveToResource builds, from the same two ids, but sends it to the
     * removal endpoint.
     */
    public static void removeFromResource(Context context, int folderId, int fileId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        JsonObject object = new JsonObject();
        object.addProperty("file_id", fileId);
        object.addProperty("folder_id", folderId);

        Call<JsonObject> call = apiInterface.removeFromResorce(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends the caller's JSON to the same userSearch endpoint as searchName.
     */
    public static void userSearch(Context context, JsonObject object, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        Call<JsonObject> call = apiInterface.userSearch(object);
        call.enqueue(apiCallback);
    }

    /**
     * The id argument is sent under file_id whether it names a file or a folder, and type tells
     * the two apart. favouriteValue goes out as the number in favourite_file. For example, (ctx,
     * 9, 1, "folder") sends file_id 9, type "folder" and favourite_file 1.
     */
    public static void addOrRemoveToStar(Context context, int folderId, int favouriteValue, String type,APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        JsonObject object = new JsonObject();
        object.addProperty("file_id", folderId);
        object.addProperty("type", type);
        object.addProperty("favourite_file", favouriteValue);

        Call<JsonObject> call = apiInterface.addOrRemoveToStar(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends the folder id under the key file_id. The body is therefore the same as restoreFile's,
     * and only the endpoint differs.
     */
    public static void restoreFolder(Context context, int folderId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("file_id", folderId);
        Call<JsonObject> call = apiInterface.restoreFolder(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends the id under file_id to the file-restore endpoint. The body has the same shape as
     * restoreFolder's.
     */
    public static void restoreFile(Context context, int folderId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("file_id", folderId);
        Call<JsonObject> call = apiInterface.restoreFile(object);
        call.enqueue(apiCallback);
    }

    /**
     * Asks for the users assigned to one folder, sent under folder_id as a number.
     */
    public static void assignUserFolderQuery(Context context, int folderId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("folder_id", folderId);
        Call<JsonObject> call = apiInterface.assignUserFolderQuery(object);
        call.enqueue(apiCallback);
    }

    /**
     * The file counterpart of assignUserFolderQuery. Its id is sent under file_id instead of
     * folder_id.
     */
    public static void assignUserFileQuery(Context context, int folderId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("file_id", folderId);
        Call<JsonObject> call = apiInterface.assignUserFileQuery(object);
        call.enqueue(apiCallback);
    }

    /**
     * The same id fills both selected_file and selected_folder. With fileId 7 and searchValue
     * "an", the body is usersearch "an", selected_file 7 and selected_folder 7.
     */
    public static void userMatchingQuery(Context context, int fileId, String searchValue, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("usersearch", searchValue);
        object.addProperty("selected_file", fileId);
        object.addProperty("selected_folder", fileId);
        Call<JsonObject> call = apiInterface.userMatchingQuery(object);
        call.enqueue(apiCallback);
    }

    /**
     * One id is written to two keys, file_selected and folder_session, both as numbers. For
     * folderId 3 the body is file_selected 3 and folder_session 3.
     */
    public static void assignFolder(Context context, int folderId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("file_selected", folderId);
        object.addProperty("folder_session", folderId);
        Call<JsonObject> call = apiInterface.assignFolder(object);
        call.enqueue(apiCallback);
    }

    /**
     * Which key carries the id depends on status. Calling with a null status throws a
     * NullPointerException at equalsIgnoreCase, before any request is built.
     */
    public static void removeAssignUser(Context context, int assignId, String assignEmail, int fileId, String status, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        // The comparison ignores case. With fileId 12 and a status equal to Constants.FOLDER, the
        // body has file_id "" and folder_id 12. With any other status it has file_id 12 and
        // folder_id "". The unused slot is always an empty string, not a number.
        if(status.equalsIgnoreCase(Constants.FOLDER)) {
            object.addProperty("file_id", "");
            object.addProperty("folder_id", fileId);
        } else {
            object.addProperty("file_id", fileId);
            object.addProperty("folder_id", "");
        }
        object.addProperty("assign_email", assignEmail);
        object.addProperty("assign_id", assignId);
        Call<JsonObject> call = apiInterface.removeAssignUser(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends email, workspace and otp_data as text, and nothing is read from preferences. This lets
     * it work before any user has signed in.
     */
    public static void forgotPassword(Context context, String email, String workspace, String otpData, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("email", email);
        object.addProperty("workspace", workspace);
        object.addProperty("otp_data", otpData);
        Call<JsonObject> call = apiInterface.forgotPassword(object);
        call.enqueue(apiCallback);
    }

    /**
     * Both password values are sent exactly as given, and no comparison between them happens here.
     * keyVal is forwarded under its own name.
     */
    public static void resetPassword(Context context, String newpassword, String confirmnewpassword, String keyVal, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("newpassword", newpassword);
        object.addProperty("confirmnewpassword", confirmnewpassword);
        object.addProperty("keyVal", keyVal);
        Call<JsonObject> call = apiInterface.resetPassword(object);
        call.enqueue(apiCallback);
    }

    /**
     * The folder id is sent as a number and the new name as text under folder_new_name.
     */
    public static void updateFolderName(Context context, int folderId, String name, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("folder_id", folderId);
        object.addProperty("folder_new_name", name);
        Call<JsonObject> call = apiInterface.updateFolderName(object);
        call.enqueue(apiCallback);
    }

    /**
     * Unlike updateFolderName, this method also adds the stored email and organization id to the
     * body beside folder_id and color.
     */
    public static void updateFolderColor(Context context, int folderId, String color, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("folder_id", folderId);
        object.addProperty("color", color);
        object.addProperty("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL));
        object.addProperty("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));
        Call<JsonObject> call = apiInterface.updateFolderColor(object);
        call.enqueue(apiCallback);
    }

    /**
     * Moves the file or folder (type and type_id, as its list row names them) into folder folderId.
     */
    public static void moveFileFolder(Context context, int typeId, String type, int folderId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("type_id", typeId);
        object.addProperty("type", type);
        object.addProperty("folder_id", folderId);
        Call<JsonObject> call = apiInterface.moveFileFolder(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends the search fragment under tagsearch as the only field.
     */
    public static void tagMatching(Context context, String tag, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("tagsearch", tag);
        Call<JsonObject> call = apiInterface.tagMatching(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends an empty JSON object to the tag-list endpoint.
     */
    public static void tagListQuery(Context context,APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        Call<JsonObject> call = apiInterface.tagListQuery(object);
        call.enqueue(apiCallback);
    }

    /**
     * The search terms arrive as a JsonArray and are flattened to their JSON text with
     * String.valueOf, so ["report","q3"] becomes one text field holding ["report","q3"]. A null
     * array becomes the four-character text "null".
     */
    public static void searchFileFolderQuery(Context context, JsonArray searchEdittext, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("search_term", String.valueOf(searchEdittext))
                .addFormDataPart("filter_by_size", "")
                .addFormDataPart("filter_by_tags", "")
                .addFormDataPart("filter_by_name", "")
                .addFormDataPart("filter_format_type", "")
                .addFormDataPart("filter_by_date", "")
                .addFormDataPart("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL))
                .addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID))
                .build();
        Call<JsonObject> call = apiInterface.searchFileFolderQuery(requestBody);
        call.enqueue(apiCallback);
    }

    /**
     * Sends to the same endpoint as userFileFolderQuery but fills in the filters. Both arrays are
     * turned into their JSON text with String.valueOf, and a null array turns into "null".
     * filter_by_format stays an empty string while filter_format_type carries the types.
     */
    public static void filterHomeFileFolder(Context context, String viewName, JsonArray tagValue, JsonArray typeValue,
                                            String name, String sizeValue, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("view_type", viewName);
        object.addProperty("filter_format_type", String.valueOf(typeValue));
        object.addProperty("filter_by_format", "");
        object.addProperty("filter_by_name", name);
        object.addProperty("filter_by_size", sizeValue);
        object.addProperty("filter_by_tags", String.valueOf(tagValue));
        Call<JsonObject> call = apiInterface.userFileFolderQuery(object);
        call.enqueue(apiCallback);
    }

    /**
     * The multipart form for filtering inside a folder. The folder id becomes text by
     * concatenation, and the tag and type arrays are flattened to JSON text as in
     * filterHomeFileFolder. Name and size go out as given.
     */
    public static void subFolderFilterfileQuery(Context context, String viewName, int folderID, JsonArray tagValue, JsonArray typeValue, String name, String sizeValue, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("folder_parent_id", "" + folderID)
                .addFormDataPart("view_type", viewName)
                .addFormDataPart("filter_by_size", sizeValue)
                .addFormDataPart("filter_by_name", name)
                .addFormDataPart("filter_by_format", "")
                .addFormDataPart("filter_by_tags", String.valueOf(tagValue))
                .addFormDataPart("filter_format_type", String.valueOf(typeValue))
                .addFormDataPart("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL))
                .addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID))
                .build();
        Call<JsonObject> call = apiInterface.subFolderQuery(requestBody);
        call.enqueue(apiCallback);
    }

    /**
     * Sends an empty JSON object to the file-type endpoint.
     */
    public static void userFileTypeQuery(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        Call<JsonObject> call = apiInterface.userFileTypeQuery(object);
        call.enqueue(apiCallback);
    }

    /**
     * The path string itself is the text value of the userimage part. No file bytes are attached
     * by this method. The stored email and organization id go with it.
     */
    public static void uploadProfile(Context context, String path, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        requestBody.addFormDataPart("userimage", path);
        requestBody.addFormDataPart("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL));
        requestBody.addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));

        Call<JsonObject> call = apiInterface.updateUserImage(requestBody.build());
        call.enqueue(apiCallback);
    }

    /**
     * Sends an empty JSON object to the dashboard user-list endpoint.
     */
    public static void dashboardUserList(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        Call<JsonObject> call = apiInterface.dashboardUserList(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends an empty JSON object to the activity bar-graph endpoint.
     */
    public static void activityBarGraph(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        Call<JsonObject> call = apiInterface.activityBarGraph(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends an empty JSON object to the department activity graph endpoint.
     */
    public static void departmenetActivityGraph(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        Call<JsonObject> call = apiInterface.departmenetActivityGraph(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends only email and workspace, both taken from the arguments rather than from preferences.
     */
    public static void sendOtp(Context context, String email, String workspace, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("email", email);
        object.addProperty("workspace", workspace);
        Call<JsonObject> call = apiInterface.sendOtp(object);
        call.enqueue(apiCallback);
    }

    /**
     * Same fields as sendOtp plus the code under otp_data, sent to the validation endpoint.
     */
    public static void checkForValidOtp(Context context, String email, String workspace, String otp, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("email", email);
        object.addProperty("workspace", workspace);
        object.addProperty("otp_data", otp);
        Call<JsonObject> call = apiInterface.checkForValidOtp(object);
        call.enqueue(apiCallback);
    }
    /**
     * The key names use the mixed casing shown, oldpassWord and newpassWord, and the server-facing
     * names must match them exactly. All three strings are sent as given.
     */
    public static void changePasswordSet(Context context,String oldPassword,String newPassword,String cPassword, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("oldpassWord", oldPassword);
        object.addProperty("newpassWord", newPassword);
        object.addProperty("cPassword", cPassword);

        Call<JsonObject> call = apiInterface.changePassword(object);
        call.enqueue(apiCallback);
    }

    public static void checkTotalStorage(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        // The stored limit is a decimal string that Math.round turns into a long, rounding half
        // up. "10.6" becomes 11, "10.4" becomes 10 and "2.5" becomes 3.
        String totalStorage = CommonUtils.fetchPreference(context, PrefKey.TOTAL_STORAGE_ALLOWED);
        // A missing preference makes parseDouble throw a NullPointerException, and non-numeric
        // text makes it throw a NumberFormatException. Either is thrown in the caller's thread
        // before any request exists, so the callback never hears of it.
        object.addProperty("total_storage_allowed", Math.round(Double.parseDouble(totalStorage)));

        Call<JsonObject> call = apiInterface.checkTotalStorageCapacity(object);
        call.enqueue(apiCallback);
    }

    /**
     * Only the title goes in the form, along with the stored email and organization id. No file
     * content is part of this request.
     */
    public static void landingPageUpload(Context context, String fileName, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file_title", fileName)
                .addFormDataPart("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL))
                .addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID))
                .build();
        Call<JsonObject> call = apiInterface.landingPageUpload(requestBody);
        call.enqueue(apiCallback);
    }

    /**
     * Sends no Retrofit request. A new OkHttpClient with 60-second connect, read and write
     * timeouts PUTs the caller's body to the full uploadUrl. The client configured in ApiCall does
     * not apply to it.
     */
    public static void uploadImageToS3(Context context, RequestBody requestBody, String uploadUrl, Callback callback) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(uploadUrl)
                .method("PUT", requestBody)
                .addHeader("Content-Type", "application/octet-stream").build();
        // Enqueuing is asynchronous, and OkHttp runs the callback on its own background thread.
        // Code in that callback must switch threads before touching views.
        client.newCall(request).enqueue(callback);
    }

    /**
     * Nothing happens until the Observable is subscribed. Each subscription builds its own client
     * and sends the PUT again. Because execute blocks and no scheduler is set here, the subscriber
     * must subscribe on a background scheduler; Android rejects network calls made on the main
     * thread.
     */
    public static Observable<Response> uploadImageToS3Rx(final RequestBody requestBody, final String uploadUrl) {
        return Observable.fromCallable(() -> {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // At the BODY level, the logging interceptor writes request and response headers and
            // bodies to its log.
            httpLoggingInterceptor.level(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor)
                    .build();
            Request request = new Request.Builder()
                    .url(uploadUrl)
                    .method("PUT", requestBody)
                    .addHeader("Content-Type", "application/octet-stream")
                    .build();
            // execute hands back non-2xx replies as normal Response values, while IOExceptions
            // reach the subscriber as onError. The subscriber owns the returned Response and has
            // to check isSuccessful and close it.
            return client.newCall(request).execute();
        });
    }

    public static void getFolderDetails(Context context, int folder_id, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        // Unlike most methods here, the folder id is sent as JSON text rather than a number, so 5
        // goes out as "5".
        object.addProperty("folder_id", String.valueOf(folder_id));
        Call<JsonObject> call = apiInterface.getFolderDetails(object);
        call.enqueue(apiCallback);
    }

    /**
     * time_range is always sent. Each date is added only when it differs from
     * Constants.BLANK_STRING. A null startDate or endDate throws a NullPointerException at equals
     * before the call is made.
     */
    public static void uploadUploadedQuery(Context context, String startDate, String endDate, String time, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("time_range", time);
        if (!startDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("start_date", startDate);
        }
        if (!endDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("end_date", endDate);
        }
        Call<JsonObject> call = apiInterface.uploadAssestQuery(object);
        call.enqueue(apiCallback);
    }

    public static void assignedUploadedQuery(Context context, String startDate, String endDate, String time, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("time_range", time);
        // This method also checks isEmpty, so an empty date is left out here. The other date-range
        // methods leave out only values equal to Constants.BLANK_STRING.
        if (!startDate.isEmpty() && !startDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("start_date", startDate);
        }
        if (!endDate.isEmpty() && !endDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("end_date", endDate);
        }
        Call<JsonObject> call = apiInterface.assignedAssetQuery(object);
        call.enqueue(apiCallback);
    }

    /**
     * Follows the same date rule as uploadUploadedQuery: time_range always, and start_date and
     * end_date only when they differ from Constants.BLANK_STRING.
     */
    public static void designationWiseCountQuery(Context context, String startDate, String endDate, String time, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("time_range", time);
        if (!startDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("start_date", startDate);
        }
        if (!endDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("end_date", endDate);
        }
        Call<JsonObject> call = apiInterface.designationWiseCount(object);
        call.enqueue(apiCallback);
    }

    /**
     * Same body rule as designationWiseCountQuery, sent to the department count endpoint.
     */
    public static void departmentWiseCountQuery(Context context, String startDate, String endDate, String time, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("time_range", time);
        if (!startDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("start_date", startDate);
        }
        if (!endDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("end_date", endDate);
        }
        Call<JsonObject> call = apiInterface.departmentWiseCount(object);
        call.enqueue(apiCallback);
    }

    /**
     * Adds the designation after the date fields. The designation is sent even when the optional
     * dates are left out.
     */
    public static void designationWiseDataQuery(Context context, String startDate, String endDate, String time, String desig, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("time_range", time);
        if (!startDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("start_date", startDate);
        }
        if (!endDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("end_date", endDate);
        }
        object.addProperty("designation", desig);
        Call<JsonObject> call = apiInterface.designationWiseData(object);
        call.enqueue(apiCallback);
    }

    /**
     * dept is sent under department_id as text, after the same optional date handling as the other
     * range queries.
     */
    public static void departmentWiseDataQuery(Context context, String startDate, String endDate, String time, String dept, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("time_range", time);
        if (!startDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("start_date", startDate);
        }
        if (!endDate.equals(Constants.BLANK_STRING)) {
            object.addProperty("end_date", endDate);
        }
        object.addProperty("department_id", dept);
        Call<JsonObject> call = apiInterface.departmentWiseData(object);
        call.enqueue(apiCallback);
    }

    /**
     * email here is the edited profile's address from the arguments, not the stored one. Only
     * organization_id comes from preferences, and every field is sent as multipart text.
     */
    public static void updateManageProfileSet(Context context,String fName, String email, String mobileno, String city,String country,String pincode,String state,String lastName,String address, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("firstName", fName)
                .addFormDataPart("email", email)
                .addFormDataPart("mobileNumber", mobileno)
                .addFormDataPart("lastName", lastName)
                .addFormDataPart("country", country)
                .addFormDataPart("state", state)
                .addFormDataPart("pincode", pincode)
                .addFormDataPart("city", city)
                .addFormDataPart("address", address)
                .addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID))
                .build();
        Call<JsonObject> call = apiInterface.updateManageProfile(requestBody);
        call.enqueue(apiCallback);
    }

    /**
     * Sends the notification type together with the stored email and organization id.
     */
    public static void NotificationSet(Context context,String type, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("type", type);
        object.addProperty("email", CommonUtils.fetchPreference(context,PrefKey.EMAIL));
        object.addProperty("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));
        Call<JsonObject> call = apiInterface.NotificationSet(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends only the stored email and organization id to the announcement endpoint.
     */
    public static void AnnouncementSet(Context context,APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("email", CommonUtils.fetchPreference(context,PrefKey.EMAIL));
        object.addProperty("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));
        Call<JsonObject> call = apiInterface.AnnouncementSet(object);
        call.enqueue(apiCallback);
    }

    /**
     * The department name travels as multipart text, alongside the stored email and organization
     * id.
     */
    public static void addDepartment(Context context, String department, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("departmentName", department)
                .addFormDataPart("email", CommonUtils.fetchPreference(context,PrefKey.EMAIL))
                .addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID))
                .build();
        Call<JsonObject> call = apiInterface.addDepartment(requestBody);
        call.enqueue(apiCallback);
    }

    /**
     * deptId is forwarded as the text the caller passes, and the stored identity fields go with
     * it.
     */
    public static void updateDepartment(Context context, String department,String deptId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", CommonUtils.fetchPreference(context,PrefKey.EMAIL))
                .addFormDataPart("departmentName", department)
                .addFormDataPart("deptId", deptId)
                .addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID))
                .build();
        Call<JsonObject> call = apiInterface.updateDepartment(requestBody);
        call.enqueue(apiCallback);
    }

    /**
     * Unlike add and update, deletion uses JSON with the id under the generic key id.
     */
    public static void deleteDepartment(Context context, String deptId, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("id", deptId);
        Call<JsonObject> call = apiInterface.deleteDepartment(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends an empty JSON object to the role-list endpoint.
     */
    public static void roleList(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        Call<JsonObject> call = apiInterface.rolesList(object);
        call.enqueue(apiCallback);
    }

    /**
     * The email part is the acting user's stored address, and the new account's address goes in
     * email_new. clients is the literal text "null" and send_email is "0". storage_allowed and
     * storage_unit are sent separately as given.
     */
    public static void addUser(Context context, String name,String email,String department,String role,String phone,String password,String storage,String designation,String date,String type, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("email", CommonUtils.fetchPreference(context,PrefKey.EMAIL))
                .addFormDataPart("firstName", name)
                .addFormDataPart("clients", "null")
                .addFormDataPart("email_new", email)
                .addFormDataPart("department", department)
                .addFormDataPart("designation", designation)
                .addFormDataPart("storage_allowed", storage)
                .addFormDataPart("storage_unit", type)
                .addFormDataPart("send_email", "0")
                .addFormDataPart("passWord", password)
                .addFormDataPart("roles", role)
                .addFormDataPart("mobileno", phone)
                .addFormDataPart("user_end_date", date)
                .addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID))
                .build();
        Call<JsonObject> call = apiInterface.addUser(requestBody);
        call.enqueue(apiCallback);
    }

    /**
     * The edited user's fields use keys ending in edit, and the target address goes in emailedit.
     * The plain email key still holds the stored address of the acting user. clientedit and
     * email_check_edit are the literal text "null".
     */
    public static void updateUser(Context context, String name,String email,String department,String role,String phone,String password,String storage,String designation,String date,String type, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("departmentedit", department)
                .addFormDataPart("name", name)
                .addFormDataPart("clientedit", "null")
                .addFormDataPart("emailedit", email)
                .addFormDataPart("roleedit", role)
                .addFormDataPart("mobilenoedit", phone)
                .addFormDataPart("designationedit", designation)
                .addFormDataPart("passwordedit", password)
                .addFormDataPart("storage_allowed_edit", storage)
                .addFormDataPart("storage_unit_edit", type)
                .addFormDataPart("user_end_date_edit", date)
                .addFormDataPart("email_check_edit", "null")
                .addFormDataPart("email", CommonUtils.fetchPreference(context,PrefKey.EMAIL))
                .addFormDataPart("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID))
                .build();
        Call<JsonObject> call = apiInterface.updateUser(requestBody);
        call.enqueue(apiCallback);
    }

    /**
     * The selected user is sent under email_selected as the only field.
     */
    public static void deleteUser(Context context, String user, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("email_selected", user);

        Call<JsonObject> call = apiInterface.deleteUser(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends only the stored email and organization id to fetch subscription details.
     */
    public static void getSubscriptionDetails(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("email", CommonUtils.fetchPreference(context,PrefKey.EMAIL));
        object.addProperty("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));
        Call<JsonObject> call = apiInterface.getSubscriptionDetails(object);
        call.enqueue(apiCallback);
    }

    /**
     * The workspace argument is sent under the key mobile, not workspace, beside the email.
     */
    public static void sendOtpforDigispace(Context context, String mail , String workspace,APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("email", mail);
        object.addProperty("mobile",workspace);

        Call<JsonObject> call = apiInterface.SendOtpDigispace(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends email, mobile and otp_data exactly as passed, with no preference lookups.
     */
    public static void forgotDigispace(Context context,String mail, String mobile, String otp, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("email", mail);
        object.addProperty("mobile",mobile);
        object.addProperty("otp_data", otp);


        Call<JsonObject> call = apiInterface.forgotDigispace(object);
        call.enqueue(apiCallback);
    }

    /**
     * Same three fields as forgotDigispace, sent to the validation endpoint for that flow.
     */
    public static void checkForValidOtpdigispace(Context context, String mail, String mobile, String otp, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("email", mail);
        object.addProperty("mobile",mobile);
        object.addProperty("otp_data", otp);
        Call<JsonObject> call = apiInterface.checkForValidOtpdigispace(object);
        call.enqueue(apiCallback);
    }

    /**
     * settings_page is added as a JSON boolean and twofactor_enabled as a number. digispace, email
     * and organization id are all read from stored preferences.
     */
    public static void updateTwoFactorAuthentication(Context context, Boolean setting_page,int twofactor_enabled, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("settings_page", setting_page);
        object.addProperty("twofactor_enabled", twofactor_enabled);
        object.addProperty("digispace", CommonUtils.fetchPreference(context, PrefKey.DIGISPACE));
        object.addProperty("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL));
        object.addProperty("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));

        Call<JsonObject> call = apiInterface.updateTwoFactor(object);
        call.enqueue(apiCallback);
    }

    /**
     * Takes digispace and email from its arguments instead of preferences. It sends neither
     * twofactor_enabled nor organization_id.
     */
    public static void updateTwoFactorAuthenticationLogin(Context context, Boolean setting_page, String digispace,String email, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("settings_page", setting_page);
        object.addProperty("digispace", digispace);
        object.addProperty("email", email);

        Call<JsonObject> call = apiInterface.updateTwoFactorLogin(object);
        call.enqueue(apiCallback);
    }

    /**
     * Identifies the profile to delete only through the stored email and organization id.
     */
    public static void ProfileDelete(Context context, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("email", CommonUtils.fetchPreference(context, PrefKey.EMAIL));
        object.addProperty("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));

        Call<JsonObject> call = apiInterface.ProfileDelete(object);
        call.enqueue(apiCallback);
    }

    /**
     * Sends the same unfiltered listing as userFileFolderQuery to the same endpoint. The one
     * difference is that it also adds the stored email and organization id to the JSON.
     */
    public static void landingFolderFileQuery(Context context, String viewName, APICallback<JsonObject> apiCallback) {
        Api apiInterface = ApiCall.getClient().create(Api.class);
        JsonObject object = new JsonObject();
        object.addProperty("view_type", viewName);
        object.addProperty("filter_by_format", "");
        object.addProperty("filter_by_name", "");
        object.addProperty("filter_by_size", "");
        object.addProperty("email",CommonUtils.fetchPreference(context,PrefKey.EMAIL));
        object.addProperty("organization_id", CommonUtils.fetchPreference(context, PrefKey.ORGANIZATION_ID));

        Call<JsonObject> call = apiInterface.userFileFolderQuery(object);
        call.enqueue(apiCallback);
    }
}
