package com.meldevo.m11.components.StdPowerSource;

import com.meldevo.m11.arch.datasource.SetResult;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the management card transport's HttpFormPoster: a thread that
 * posts an already URL-encoded form to the card and records in the SetResult
 * whether the card accepted it (HTTP 200).
 */
public class HttpFormPoster extends Thread {
    private URL theUrl;
    private String theForm;
    private SetResult theResult;

    public HttpFormPoster(URL theUrl, String theForm, SetResult theResult) {
        this.theUrl = theUrl;
        this.theForm = theForm;
        this.theResult = theResult;
    }

    public void run() {
        boolean theSuccess = false;
        try {
            HttpURLConnection theConnection = (HttpURLConnection) theUrl.openConnection();
            theConnection.setRequestMethod("POST");
            theConnection.setDoOutput(true);
            theConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream theOut = theConnection.getOutputStream();
            theOut.write(theForm.getBytes("UTF-8"));
            theOut.close();
            theSuccess = theConnection.getResponseCode() == HttpURLConnection.HTTP_OK;
            theConnection.disconnect();
        } catch (Exception ex) {
            theSuccess = false;
        }
        theResult.setSuccessful(theSuccess);
    }
}
