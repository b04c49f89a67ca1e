package com.weltato.sysabexGollerCepte.fragment;

import android.content.Context;

import com.obsalio.Obsalio;
import com.weltato.sysabexGollerCepte.GollerCepteBaseApp;
import com.weltato.sysabexGollerCepte.component.CustomObsalioUser;
import com.weltato.sysabexGollerCepte.network.api.ServiceGenerator;
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioPushTagRequest;
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioPushTagResponse;
import com.weltato.sysabexGollerCepte.network.services.obsalio.ObsalioService;
import com.weltato.sysabexGollerCepte.network.services.pushnotification.PushEventType;
import com.weltato.sysabexGollerCepte.utils.Logger;
import com.weltato.sysabexGollerCepte.utils.PrefsEncrypted;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's push tags on the Obsalio server and the push user they belong to. A tag is
 * "type_id_event" for a team (type 1) or a match (type 2), with the event code of a PushEventType,
 * and "3_id" for a today-on-TV programme. The server keeps them per external id (the signed-in
 * user, else this device); a local copy answers checkIfTagRegistered at once and follows every
 * change made here.
 */
public class PushNotificationManager {

    private static final String TYPE_TEAM = "1";
    private static final String TYPE_MATCH = "2";
    private static final String TYPE_TV = "3";
    private static final String KEY_TAGS = "obsalioPushTags";
    private static final String KEY_EXTERNAL_ID = "obsalioExternalId";
    private static final String KEY_DEVICE_ID = "obsalioDeviceId";
    /** An id no tag has: saveTagsToLocal keeps every tag. */
    private static final String NONE = "-99";

    private static PushNotificationManager instance;

    public interface OnRemotePushTagsReceiveListener {
        void onSuccess(ObsalioPushTagResponse pushTagResponse);

        /** Called after the other onSuccess: the tags by type, each id with its event codes. */
        void onSuccess(HashMap<String, ArrayList<String>> teams, HashMap<String, ArrayList<String>> matches,
                       HashMap<String, ArrayList<String>> tvs);

        void onFailure(Throwable t);
    }

    public interface OnResultListener {
        void onResult(boolean isSuccessful);
    }

    private interface OnBody<T> {
        void onBody(T body);
    }

    public static synchronized PushNotificationManager getInstance() {
        if (instance == null) instance = new PushNotificationManager();
        return instance;
    }

    /** Fetches the tags; a failed request is tried again up to retryCount times. */
    public static void fetchObsalioPushTags(Context context, OnRemotePushTagsReceiveListener listener, int retryCount) {
        service().getTags(getObsalioExternalId(context)).enqueue(new Callback<ObsalioPushTagResponse>() {
            @Override
            public void onResponse(Call<ObsalioPushTagResponse> call, Response<ObsalioPushTagResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    onFailure(call, new IOException("Push tags answered " + response.code()));
                    return;
                }
                listener.onSuccess(response.body());
                HashMap<String, ArrayList<String>> teams = new HashMap<>();
                HashMap<String, ArrayList<String>> matches = new HashMap<>();
                HashMap<String, ArrayList<String>> tvs = new HashMap<>();
                for (String tag : tagsOf(response.body())) {
                    String[] part = tag.split("_");
                    HashMap<String, ArrayList<String>> group = TYPE_TEAM.equals(part[0]) ? teams
                            : TYPE_MATCH.equals(part[0]) ? matches : TYPE_TV.equals(part[0]) ? tvs : null;
                    if (group == null || part.length < 2) continue;
                    if (!group.containsKey(part[1])) group.put(part[1], new ArrayList<>());
                    if (part.length > 2) group.get(part[1]).add(part[2]);
                }
                listener.onSuccess(teams, matches, tvs);
            }

            @Override
            public void onFailure(Call<ObsalioPushTagResponse> call, Throwable t) {
                if (retryCount > 0) fetchObsalioPushTags(context, listener, retryCount - 1);
                else listener.onFailure(t);
            }
        });
    }

    /** Fetches the tags and keeps them as the local copy before the listener hears of them. */
    public static void fetchAndSaveObsalioPushTags(Context context, OnRemotePushTagsReceiveListener listener) {
        fetchObsalioPushTags(context, new OnRemotePushTagsReceiveListener() {
            @Override
            public void onSuccess(ObsalioPushTagResponse pushTagResponse) {
                saveTagsToLocal(tagsOf(pushTagResponse), NONE);
                listener.onSuccess(pushTagResponse);
            }

            @Override
            public void onSuccess(HashMap<String, ArrayList<String>> teams, HashMap<String, ArrayList<String>> matches,
                                  HashMap<String, ArrayList<String>> tvs) {
                listener.onSuccess(teams, matches, tvs);
            }

            @Override
            public void onFailure(Throwable t) {
                listener.onFailure(t);
            }
        }, 0);
    }

    /** Keeps tags as the local copy, leaving out those of removedId (see removeTag). */
    public static void saveTagsToLocal(List<String> tags, String removedId) {
        ArrayList<String> kept = new ArrayList<>();
        for (String tag : tags) if (!belongsTo(tag, removedId)) kept.add(tag);
        PrefsEncrypted.putJson(KEY_TAGS, kept);
    }

    /** Whether a local tag belongs to id (a match id, "3_id", "1_teamId_" ...; see removeTag). */
    public static boolean checkIfTagRegistered(String id) {
        for (String tag : localTags()) if (belongsTo(tag, id)) return true;
        return false;
    }

    public static boolean checkIfTagEqualsRegistered(String tag) {
        return localTags().contains(tag);
    }

    public static void addTag(Context context, String tag) {
        updateTags(context, Collections.singletonList(tag), Collections.emptyList());
    }

    public static void updateTags(Context context, List<String> add, List<String> remove) {
        List<String> local = localTags();
        local.removeAll(remove);
        for (String tag : add) if (!local.contains(tag)) local.add(tag);
        saveTagsToLocal(local, NONE);
        send(service().updateTags(getObsalioExternalId(context), new ObsalioPushTagRequest(null, add, remove)),
                tags -> saveTagsToLocal(tags, NONE), null);
    }

    /**
     * Removes every tag of id: a tag equal to it ("3_42"), the tags it starts ("1_42_" for team 42's
     * events), or with a bare or "_"-wrapped id ("123", "_123_") the team or match tags of that id.
     */
    public static void removeTag(Context context, String id) {
        saveTagsToLocal(localTags(), id);
        String device = getObsalioExternalId(context);
        send(service().getTags(device), response -> {
            ArrayList<String> remove = new ArrayList<>();
            for (String tag : tagsOf(response)) if (belongsTo(tag, id)) remove.add(tag);
            if (!remove.isEmpty())
                send(service().updateTags(device, new ObsalioPushTagRequest(null, null, remove)),
                        tags -> saveTagsToLocal(tags, NONE), null);
        }, null);
    }

    /** Replaces all the user's tags with tags. */
    public static void saveToObsalioServer(Context context, List<String> tags) {
        saveTagsToLocal(tags, NONE);
        send(service().saveTags(getObsalioExternalId(context), new ObsalioPushTagRequest(tags, null, null)),
                saved -> saveTagsToLocal(saved, NONE), null);
    }

    /** The tags of the app's own team for the given event codes; none when the app has no team. */
    public static ArrayList<String> generateDefaultPushTags(String[] eventCodes) {
        int teamId = GollerCepteBaseApp.getInstance().getGlobals().getTeamId();
        ArrayList<String> tags = new ArrayList<>();
        if (teamId > 0) for (String code : eventCodes) tags.add(TYPE_TEAM + "_" + teamId + "_" + code);
        return tags;
    }

    public static ArrayList<String> convertEventsToPushTags(String type, String id, List<PushEventType> events) {
        ArrayList<String> tags = new ArrayList<>();
        for (PushEventType event : events) tags.add(type + "_" + id + "_" + event.code);
        return tags;
    }

    /** The signed-in user's name once set, else this device's id. */
    public static String getObsalioExternalId(Context context) {
        String id = PrefsEncrypted.getString(KEY_EXTERNAL_ID, null);
        if (id != null) return id;
        id = GollerCepteBaseApp.getInstance().getDeviceId();
        if (id == null) id = PrefsEncrypted.getString(KEY_DEVICE_ID, null);
        if (id == null) PrefsEncrypted.putString(KEY_DEVICE_ID, id = UUID.randomUUID().toString());
        return id;
    }

    public static void setObsalioExternalId(String id) {
        PrefsEncrypted.putString(KEY_EXTERNAL_ID, id);
    }

    public static void removeObsalioExternalId() {
        PrefsEncrypted.remove(KEY_EXTERNAL_ID);
    }

    /**
     * Makes userId the push user. With migrateTags the previous user's tags are added to userId's;
     * either way the local copy becomes userId's tags. The listener hears whether that worked.
     */
    public static void changeObsalioUser(Context context, String userId, boolean migrateTags, OnResultListener listener) {
        String previous = getObsalioExternalId(context);
        setObsalioExternalId(userId);
        updateObsalioUser(userId);
        if (migrateTags) migrateUser(context, previous, userId, listener);
        else send(service().getTags(userId), response -> {
            saveTagsToLocal(tagsOf(response), NONE);
            listener.onResult(true);
        }, listener);
    }

    /** Back to this device as the push user (after removeObsalioExternalId), with its tags. */
    public static void resetUser(Context context) {
        String device = getObsalioExternalId(context);
        updateObsalioUser(device);
        send(service().getTags(device), response -> saveTagsToLocal(tagsOf(response), NONE), null);
    }

    /** Adds fromId's tags to toId's and keeps toId's tags as the local copy. */
    public static void migrateUser(Context context, String fromId, String toId, OnResultListener listener) {
        send(service().getTags(fromId), response ->
                send(service().updateTags(toId, new ObsalioPushTagRequest(null, tagsOf(response), null)), tags -> {
                    saveTagsToLocal(tags, NONE);
                    listener.onResult(true);
                }, listener), listener);
    }

    private static void updateObsalioUser(String userId) {
        CustomObsalioUser user = new CustomObsalioUser();
        user.setUserId(userId);
        Obsalio.INSTANCE.updateUser(user);
    }

    private static boolean belongsTo(String tag, String id) {
        if (tag.equals(id)) return true;
        if (id.endsWith("_")) return id.startsWith("_") ? tag.contains(id) : tag.startsWith(id);
        return !id.contains("_") && tag.contains("_" + id + "_");
    }

    private static List<String> localTags() {
        String[] tags = PrefsEncrypted.getJson(KEY_TAGS, null, String[].class);
        return tags == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(tags));
    }

    private static List<String> tagsOf(ObsalioPushTagResponse response) {
        return response.profile == null || response.profile.gcPushTags == null
                ? new ArrayList<>() : response.profile.gcPushTags;
    }

    private static ObsalioService service() {
        return ServiceGenerator.createService(ObsalioService.class);
    }

    /** Hands a successful body to onBody; a failure is logged and told to onFail (may be null). */
    private static <T> void send(Call<T> call, OnBody<T> onBody, OnResultListener onFail) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful() && response.body() != null) onBody.onBody(response.body());
                else onFailure(call, new IOException(call.request().url() + " answered " + response.code()));
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Logger.e(t);
                if (onFail != null) onFail.onResult(false);
            }
        });
    }
}
