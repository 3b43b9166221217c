/*
 * Declares the server's endpoints for Retrofit, which ApiCall.getClient turns into an
 * implementation whose requests carry the stored token. Each method only prepares a Call; nothing
 * is sent until it is enqueued, for example with an APICallback, which reads the status flag of
 * the JsonObject reply. Methods taking a JsonObject send it as JSON through the Gson converter,
 * while those taking a RequestBody send the body exactly as the caller built it.
 */
package com.brilanex.digibox.Utils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The server's endpoints. Each one is a POST to the path named like the method, relative to the
 * base URL of ApiCall. JSON bodies go as JsonObject, multipart forms as RequestBody.
 */
public interface Api {

    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's path instead of
     * replacing it; Retrofit also rejects a base URL whose path does not end in a slash.
     */
    @POST("activityBarGraph")
    Call<JsonObject> activityBarGraph(@Body JsonObject body);

    /**
     * A RequestBody parameter is not converted: its own content type, such as a multipart
     * boundary, goes with the request, so the caller must build the whole form.
     */
    @POST("addDepartment")
    Call<JsonObject> addDepartment(@Body RequestBody body);

    @POST("addOrRemoveToStar")
    Call<JsonObject> addOrRemoveToStar(@Body JsonObject body);

    @POST("addUser")
    Call<JsonObject> addUser(@Body RequestBody body);

    /**
     * Paths are matched as written, so the capitalised AnnouncementSet and NotificationSet are
     * distinct from any lower-case spelling.
     */
    @POST("AnnouncementSet")
    Call<JsonObject> AnnouncementSet(@Body JsonObject body);

    @POST("assignedAssetQuery")
    Call<JsonObject> assignedAssetQuery(@Body JsonObject body);

    @POST("assignFileFolder")
    Call<JsonObject> assignFileFolder(@Body JsonObject body);

    @POST("assignFolder")
    Call<JsonObject> assignFolder(@Body JsonObject body);

    @POST("assignMultiFileFolder")
    Call<JsonObject> assignMultiFileFolder(@Body RequestBody body);

    @POST("assignUserFileQuery")
    Call<JsonObject> assignUserFileQuery(@Body JsonObject body);

    @POST("assignUserFolderQuery")
    Call<JsonObject> assignUserFolderQuery(@Body JsonObject body);

    /**
     * Every reply body is parsed by Gson into a JsonObject; a body that is not a JSON object makes
     * the converter throw, and the call then ends in onFailure rather than onResponse.
     */
    @POST("changePassword")
    Call<JsonObject> changePassword(@Body JsonObject body);

    /**
     * checkForValidOtp and checkForValidOtpdigispace, like sendOtp and SendOtpDigispace, are
     * separate paths; calling the wrong one of a pair reaches a different endpoint with the same
     * body type.
     */
    @POST("checkForValidOtp")
    Call<JsonObject> checkForValidOtp(@Body JsonObject body);

    @POST("checkForValidOtpdigispace")
    Call<JsonObject> checkForValidOtpdigispace(@Body JsonObject body);

    @POST("checkTotalStorageCapacity")
    Call<JsonObject> checkTotalStorageCapacity(@Body JsonObject body);

    @POST("createFolder")
    Call<JsonObject> createFolder(@Body RequestBody body);

    @POST("dashboardUserList")
    Call<JsonObject> dashboardUserList(@Body JsonObject body);

    @POST("deleteDepartment")
    Call<JsonObject> deleteDepartment(@Body JsonObject body);

    @POST("deleteFile")
    Call<JsonObject> deleteFile(@Body JsonObject body);

    @POST("deleteFolder")
    Call<JsonObject> deleteFolder(@Body JsonObject body);

    /**
     * The multi-item delete, restore and permanent delete take forms, while the single-item
     * deleteFile, deleteFolder, restoreFile and restoreFolder take JSON.
     */
    @POST("deleteMultipleFileFolder")
    Call<JsonObject> deleteMultipleFileFolder(@Body RequestBody body);

    @POST("deleteUser")
    Call<JsonObject> deleteUser(@Body JsonObject body);

    @POST("departmenetActivityGraph")
    Call<JsonObject> departmenetActivityGraph(@Body JsonObject body);

    @POST("departmentWiseCount")
    Call<JsonObject> departmentWiseCount(@Body JsonObject body);

    @POST("departmentWiseData")
    Call<JsonObject> departmentWiseData(@Body JsonObject body);

    @POST("designationWiseCount")
    Call<JsonObject> designationWiseCount(@Body JsonObject body);

    @POST("designationWiseData")
    Call<JsonObject> designationWiseData(@Body JsonObject body);

    @POST("fileAssignedUsers")
    Call<JsonObject> fileAssignedUsers(@Body JsonObject body);

    @POST("fileEmbedLink")
    Call<JsonObject> fileEmbedLink(@Body JsonObject body);

    @POST("fileOverview")
    Call<JsonObject> fileOverview(@Body JsonObject body);

    @POST("forgotDigispace")
    Call<JsonObject> forgotDigispace(@Body JsonObject body);

    @POST("forgotPassword")
    Call<JsonObject> forgotPassword(@Body JsonObject body);

    @POST("getActivityLogs")
    Call<JsonObject> getActivityLogs(@Body JsonObject body);

    @POST("getFileComments")
    Call<JsonObject> getFileComments(@Body JsonObject body);

    /**
     * getFileCommentswithImages is a separate path from getFileComments, with the same JSON body
     * type.
     */
    @POST("getFileCommentswithImages")
    Call<JsonObject> getFileCommentswithImages(@Body JsonObject body);

    @POST("getFileDownloads")
    Call<JsonObject> getFileDownloads(@Body JsonObject body);

    @POST("getFileTags")
    Call<JsonObject> getFileTags(@Body JsonObject body);

    @POST("getFolderDetails")
    Call<JsonObject> getFolderDetails(@Body JsonObject body);

    @POST("getSubscriptionDetails")
    Call<JsonObject> getSubscriptionDetails(@Body JsonObject body);

    /**
     * landingPageUpload and uploadFile are declared a second time below as Observables on the same
     * paths, so either call style reaches the same endpoint.
     */
    @POST("landingPageUpload")
    Call<JsonObject> landingPageUpload(@Body RequestBody body);

    /**
     * login and loginNew, like logout and logoutProper, are distinct paths with the same
     * JsonObject body and reply types.
     */
    @POST("login")
    Call<JsonObject> login(@Body JsonObject body);

    @POST("loginNew")
    Call<JsonObject> loginNew(@Body JsonObject body);

    @POST("logout")
    Call<JsonObject> logout(@Body JsonObject body);

    @POST("logoutProper")
    Call<JsonObject> logoutProper(@Body JsonObject body);

    @POST("moveFileFolder")
    Call<JsonObject> moveFileFolder(@Body JsonObject body);

    @POST("moveToResource")
    Call<JsonObject> moveToResource(@Body JsonObject body);

    @POST("NotificationSet")
    Call<JsonObject> NotificationSet(@Body JsonObject body);

    @POST("permanentDeleteMultipleFileFolder")
    Call<JsonObject> permanentDeleteMultipleFileFolder(@Body RequestBody body);

    @POST("ProfileDelete")
    Call<JsonObject> ProfileDelete(@Body JsonObject body);

    @POST("removeAssignUser")
    Call<JsonObject> removeAssignUser(@Body JsonObject body);

    @POST("removeFromResorce")
    Call<JsonObject> removeFromResorce(@Body JsonObject body);

    @POST("resetPassword")
    Call<JsonObject> resetPassword(@Body JsonObject body);

    @POST("restoreFile")
    Call<JsonObject> restoreFile(@Body JsonObject body);

    @POST("restoreFolder")
    Call<JsonObject> restoreFolder(@Body JsonObject body);

    @POST("restoreMultipleFileFolder")
    Call<JsonObject> restoreMultipleFileFolder(@Body RequestBody body);

    @POST("rolesList")
    Call<JsonObject> rolesList(@Body JsonObject body);

    /**
     * Search and subfolder listing send forms, unlike every other query method here, which sends
     * JSON.
     */
    @POST("searchFileFolderQuery")
    Call<JsonObject> searchFileFolderQuery(@Body RequestBody body);

    @POST("sendOtp")
    Call<JsonObject> sendOtp(@Body JsonObject body);

    @POST("SendOtpDigispace")
    Call<JsonObject> SendOtpDigispace(@Body JsonObject body);

    @POST("setUserLog")
    Call<JsonObject> setUserLog(@Body JsonObject body);

    @POST("subFolderQuery")
    Call<JsonObject> subFolderQuery(@Body RequestBody body);

    @POST("tagListQuery")
    Call<JsonObject> tagListQuery(@Body JsonObject body);

    @POST("tagMatching")
    Call<JsonObject> tagMatching(@Body JsonObject body);

    @POST("updateDepartment")
    Call<JsonObject> updateDepartment(@Body RequestBody body);

    @POST("updateFile")
    Call<JsonObject> updateFile(@Body JsonObject body);

    @POST("updateFileTags")
    Call<JsonObject> updateFileTags(@Body JsonObject body);

    @POST("updateFolderColor")
    Call<JsonObject> updateFolderColor(@Body JsonObject body);

    @POST("updateFolderName")
    Call<JsonObject> updateFolderName(@Body JsonObject body);

    /**
     * updateManageProfile, updateUser and updateUserImage send forms, while updateFile,
     * updateFileTags and the folder updates send JSON.
     */
    @POST("updateManageProfile")
    Call<JsonObject> updateManageProfile(@Body RequestBody body);

    @POST("updateTwoFactor")
    Call<JsonObject> updateTwoFactor(@Body JsonObject body);

    @POST("updateTwoFactorLogin")
    Call<JsonObject> updateTwoFactorLogin(@Body JsonObject body);

    @POST("updateUser")
    Call<JsonObject> updateUser(@Body RequestBody body);

    @POST("updateUserImage")
    Call<JsonObject> updateUserImage(@Body RequestBody body);

    @POST("uploadAssestQuery")
    Call<JsonObject> uploadAssestQuery(@Body JsonObject body);

    @POST("uploadCommentWithImage")
    Call<JsonObject> uploadCommentWithImage(@Body RequestBody body);

    /**
     * A Call can run only once; to send the same upload again, clone it first.
     */
    @POST("uploadFile")
    Call<JsonObject> uploadFile(@Body RequestBody body);

    @POST("usedTotalStorageByUser")
    Call<JsonObject> usedTotalStorageByUser(@Body JsonObject body);

    @POST("userDetails")
    Call<JsonObject> userDetails(@Body JsonObject body);

    @POST("userFileFolderQuery")
    Call<JsonObject> userFileFolderQuery(@Body JsonObject body);

    @POST("userFileTypeQuery")
    Call<JsonObject> userFileTypeQuery(@Body JsonObject body);

    @POST("userMatchingQuery")
    Call<JsonObject> userMatchingQuery(@Body JsonObject body);

    @POST("userSearch")
    Call<JsonObject> userSearch(@Body JsonObject body);

    @POST("verifyOtp")
    Call<JsonObject> verifyOtp(@Body JsonObject body);

    /**
     * verifyOtp and verifyOtpForDev are separate paths with the same body and reply types.
     */
    @POST("verifyOtpForDev")
    Call<JsonObject> verifyOtpForDev(@Body JsonObject body);

    /** Same endpoint as landingPageUpload, as an Observable: the reply holds the upload "url". */
    @POST("landingPageUpload")
    Observable<JsonObject> landingPageUploadRx(@Body RequestBody body);

    /** Same endpoint as uploadFile, as an Observable of the whole response. */
    @POST("uploadFile")
    Observable<Response<JsonObject>> uploadFileRx(@Body RequestBody body);
}
