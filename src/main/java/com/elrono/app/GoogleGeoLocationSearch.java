/*
 * Geocodes a free-text place in the background and delivers the matching locations on the UI
 * thread. doInBackground URL-encodes the first argument and builds the geocode request, and
 * fetchGooglePlaceData downloads the JSON body and turns each "results" entry into a
 * ProfileLocationModel holding the formatted address, latitude and longitude. onPostExecute passes
 * that list to the listener registered through setCallback, and drops it when no listener is set.
 * Failures never propagate: they produce an empty list, or a partial one if parsing stops midway.
 */
package com.elrono.app;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes place strings as input and returns a raw List of ProfileLocationModel; the Integer
 * progress type is never reported.
 */
public class GoogleGeoLocationSearch extends AsyncTask<String, Integer, List>{
    private static final String TAG = "GoogleGeoLocationSearch";
    private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?address=";
    private static final String GOOGLE_MAP_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    public interface OnLocationsAvailable {
        void onLocationsAvailable(List result);
    }

    /**
     * Stays null until setCallback is called, and onPostExecute checks for null, so the callback
     * must be set before the task finishes or the result is lost.
     */
    private OnLocationsAvailable callback = null;

    public void setCallback(OnLocationsAvailable cb) {
        callback = cb;
    }

    /** Downloads json data from url and parses it into location models */
    private List fetchGooglePlaceData(String strUrl) throws IOException{
        // Stays empty when connecting or reading throws, which makes the parsing step below skip
        // and the method return an empty list.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try{
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";

            // readLine strips line terminators, so the body is joined into one line; JSON still
            // parses because whitespace between tokens is optional.
            while( ( line = br.readLine()) != null)
                sb.append(line);

            data = sb.toString();
            br.close();

        }catch(Exception e){
        }
        finally{
            // Streams are released in finally even after a read failure; an IOException from close
            // leaves through the throws clause and is caught in doInBackground.
            if(iStream != null)
                iStream.close();
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        List<ProfileLocationModel> profileLocationModels;
        profileLocationModels = new LinkedList<>();
        if(!data.isEmpty()) {
            try {
                JSONObject jsonRootObject = new JSONObject(data);
                // optJSONArray returns null when "results" is missing or is not an array, e.g. in
                // an error reply, and this yields an empty list.
                JSONArray values = jsonRootObject.optJSONArray("results");

                if(values != null) {
                    for (int i = 0; i < values.length(); ++i) {
                        ProfileLocationModel profileLocationModel = new ProfileLocationModel();
                        JSONObject jsonObject = values.getJSONObject(i);
                        profileLocationModel.setFullLocationName(jsonObject.getString("formatted_address"));

                        // Descends results[i].geometry.location; a missing key throws and ends the
                        // loop, keeping the entries already added.
                        jsonObject = jsonObject.getJSONObject("geometry");
                        jsonObject = jsonObject.getJSONObject("location");
                        profileLocationModel.setLatitude(jsonObject.getDouble("lat"));
                        profileLocationModel.setLongitude(jsonObject.getDouble("lng"));
                        profileLocationModels.add(profileLocationModel);
                    }
                }
            } catch (Exception e) {

            }
        }
        return profileLocationModels;
    }

    // Download Place (location) JSON data
    @Override
    protected List doInBackground(String... place){
        // A null argument array yields an empty list; an empty array throws at place[0] and is
        // caught below with the same result.
        if(place == null)
            return new LinkedList();

        try {
            // Encodes in place, overwriting the caller's array element; form encoding turns "New
            // York" into "New+York".
            place[0] = URLEncoder.encode(place[0], "UTF-8");
            return fetchGooglePlaceData(GEOCODE_URL + place[0] + "&key=" + GOOGLE_MAP_API_KEY);
        } catch (Exception e) {
            return new LinkedList();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(List results) {
        // Runs on the UI thread, so the callback may touch views directly.
        if(callback != null) {
            callback.onLocationsAvailable(results);
        }
    }
}
