/*
 * Performs one blocking HTTP request and keeps the outcome for later reads: callers set the URL
 * and method, optionally a device id, call send, then read getResponseCode and getResponse. The
 * code starts at 400 and stays there until a send obtains a real status.
 */
package ru.fenroria.app.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPClient {
    private String requestURL;
    private String method;

    private String response;
    private String deviceId = "";
    private int responseCode = 400;

    public void setRequestURL(String requestURL) {
        this.requestURL = requestURL;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean send() {
        HttpURLConnection urlConnection = null;
        boolean status = false;

        try {
            URL url = new URL(requestURL);

            // Sets the process-wide http.agent property, so the device id reaches the User-Agent
            // of every later connection in the process, not just this one.
            System.setProperty("http.agent", "NGSAndroidWidget/2.0/" + deviceId);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method);

            // The status is stored before the body is read. On an error status getInputStream
            // throws and send returns false, but the code is kept and the response keeps its
            // previous value.
            responseCode = urlConnection.getResponseCode();
            response = getResponseString(urlConnection.getInputStream());
            status = true;

        } catch (IOException e) {
            e.printStackTrace();
            status = false;

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return status;
    }

    /**
     * Decodes with the platform default charset and appends the system line separator after each
     * line, so a body "a\nb" yields "a"+NL+"b"+NL. Returns "" on a read error.
     */
    private String getResponseString(InputStream inputStream) {
        BufferedReader buffer = null;
        StringBuilder stringBuffer;
        String line;

        try {
            buffer = new BufferedReader(new InputStreamReader(inputStream));
            stringBuffer = new StringBuilder("");
            String NL = System.getProperty("line.separator");

            while ((line = buffer.readLine()) != null) {
                stringBuffer.append(line).append(NL);
            }

            return stringBuffer.toString();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            closeBufferedReader(buffer);
        }
        return "";
    }

    private void closeBufferedReader(BufferedReader buffer) {
        try {
            buffer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
