/*
 * Sends stored infos to the server in one JSON POST and reports the server's answer back to a
 * SubmitListener. doInBackground prepares the connection, writes the body, then reads and parses
 * the reply into registerInfoResponse. onPostExecute, on the main thread, reads that field: if it
 * is still null the request failed and the listener is not called. Otherwise it logs the status
 * and the invalid infos, then calls onSubmitComplete, whatever the status is.
 */
package com.sysabex.idpool.android.sdk.core.submitter;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.sysabex.idpool.android.sdk.IdPoolLog;
import com.sysabex.idpool.android.sdk.communication.ApiResponse;
import com.sysabex.idpool.android.sdk.communication.RegisterInfoResponse;
import com.sysabex.idpool.android.sdk.core.configuration.Metadata;
import com.sysabex.idpool.android.sdk.core.configuration.SharedPreferencesManager;
import com.sysabex.idpool.android.sdk.core.info.Info;
import com.sysabex.idpool.android.sdk.helpers.IdentityHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Scanner;

public class SubmitInfoListTask extends AsyncTask<URL, Integer, Long> {

    /**
     * Set only by readResponse, so it stays null when connecting, writing or reading throws.
     */
    public ApiResponse<RegisterInfoResponse> registerInfoResponse;
    public SubmitListener submitter;
    /**
     * Returned to the listener through getInfoList, which uses it to delete the sent rows and
     * stamp submit times.
     */
    public List<Info> infoList;

    public SubmitInfoListTask(Submitter aSubmitter, List<Info> aInfoList) {
        super();
        submitter = aSubmitter;
        infoList = aInfoList;
    }

    /**
     * Builds "id-pool-api-key <profile>:<platform>" from stored metadata, e.g. profile "p" and
     * platform "a" give "id-pool-api-key p:a".
     */
    private String getAuthorizationHeader() {
        String license = "id-pool-api-key ";
        license += SharedPreferencesManager.readMetadataString(Metadata.METADATA_PROFILE_KEY);
        license += ":";
        license += SharedPreferencesManager.readMetadataString(Metadata.METADATA_PLATFORM_KEY);
        return license;
    }

    private HttpURLConnection prepareURLConnection() throws IOException {
        URL url = new URL(SharedPreferencesManager.readMetadataString(Metadata.METADATA_URL) + "/api/register-info");
        // The connection is wrapped for Firebase performance monitoring. Output is enabled so that
        // writeRequest can send a body, and connect and read are each limited to 10 seconds.
        HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.setUseCaches(false);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Authorization", getAuthorizationHeader());
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setConnectTimeout(10000);
        urlConnection.setReadTimeout(10000);
        return urlConnection;
    }

    private ApiResponse<RegisterInfoResponse> readResponse(URLConnection urlConnection) throws IOException {
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        // Only the text before the first newline is kept, so a multi-line reply is cut to its
        // first line. An empty reply leaves result as "" and hands an empty reader to
        // deserializeJson.
        Scanner s = new Scanner(in).useDelimiter("\\n");
        String result = "";
        if (s.hasNext()) {
            result = s.next();
        }
        s.close();
        registerInfoResponse = new ApiResponse<>();
        JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(result.getBytes())));
        registerInfoResponse.deserializeJson(reader);
        return registerInfoResponse;
    }

    /**
     * Produces {"identity": ..., "infoList": [...]} with tab indentation. This must run before
     * readResponse, because getInputStream completes the request and the body can no longer be
     * written.
     */
    private void writeRequest(URLConnection urlConnection) throws IOException {
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(urlConnection.getOutputStream()));
        writer.setIndent("\t");

        writer.beginObject();
        writer.name("identity").value(IdentityHelper.id()); // get identity here from IdentityHelper
        writer.name("infoList");
        writer.beginArray();
        {
            for (Info info : infoList) {
                info.serializeJson(writer);
            }
        }
        writer.endArray();
        writer.endObject();
        writer.flush();
        writer.close();
    }

    public List<Info> getInfoList() {
        return infoList;
    }

    /**
     * The URL arguments are ignored, because the endpoint comes from stored metadata. It returns 1
     * when prepare, write or read fails (after disconnecting) and 0 otherwise, and onPostExecute
     * does not look at this value.
     */
    @Override
    public Long doInBackground(URL... url) {
        try {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = prepareURLConnection();
                writeRequest(urlConnection);
                readResponse(urlConnection);
            } catch (Exception er) {
                IdPoolLog.e(er.getLocalizedMessage());
                if (urlConnection != null)
                    urlConnection.disconnect();
                return 1L;
            }
            // The response code is only logged here, and a failure to read it does not change the
            // result.
            if (urlConnection != null)
                try {
                    IdPoolLog.d("Response Code: ", Integer.toString(urlConnection.getResponseCode()));
                } catch (IOException er) {
                    IdPoolLog.e("Unable to get response. ", er.getMessage());
                } catch (Throwable t) {
                    t.printStackTrace();
                    /* That exception should have been handled, app has big problems */
                    IdPoolLog.e("Unexpected Error at SubmitInfoListTask Thread.", t.getMessage());
                }
            if (urlConnection != null)
                urlConnection.disconnect();
        } catch (Throwable t) {
            t.printStackTrace();
            /* That exception should have been handled, app has big problems */
            IdPoolLog.e("Unexpected Error at SubmitInfoListTask Thread.", t.getMessage());
        }
        return 0L;
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
    }

    @Override
    public void onPostExecute(Long result) {
        try {
            if (registerInfoResponse == null) {
                IdPoolLog.e("Response is null.");
                return;
            }

            IdPoolLog.d("Request Status is: ", String.valueOf(registerInfoResponse.getStatus()));
            // If getData or its invalid list is null, the dereference throws and is caught below,
            // so the listener is skipped. The header line is logged once per invalid info.
            for (Info info:
                    registerInfoResponse.getData().getInvalidInfoList()) {
                IdPoolLog.d("Invalid info list returned from server:");
                IdPoolLog.d(info.getInfoCode());
            }
            submitter.onSubmitComplete(this);
        } catch (Throwable t) {
            t.printStackTrace();
            /* That exception should have been handled, app has big problems */
            IdPoolLog.e("Unexpected Error at SubmitInfoListTask Thread.", t.getMessage());
        }
    }
}
