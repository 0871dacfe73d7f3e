package app.ble;

import android.os.AsyncTask;
import android.util.Log;

import app.net.HttpRequest;

import com.nortabex.hud2.HUDApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the server's version line off the main thread, then compares it with the connected
 * firmware version on the main thread.
 */
public final class VersionCheckTask extends AsyncTask<Void, Void, String> {
    /** Where the server's firmware version line is read; a run may point it at another host. */
    public static String versionUrl = "http://203.0.113.10/T800/version.txt";

    public HttpRequest callback;

    @Override
    public final String doInBackground(Void... params) {
        HttpURLConnection conn = null;
        String result;

        try {
            URL url = new URL(versionUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            int responseCode = conn.getResponseCode();
            // Only the first line of the body is read, null for an empty body. Any other response
            // code, and any exception, becomes a string starting with "Error:", which onPostExecute
            // checks.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()))) {
                    result = reader.readLine();
                }
            } else {
                result = "Error: " + responseCode;
            }

        } catch (Exception e) {
            Log.e("FirmwareVerCheck", "Error checking version", e);
            result = "Error: " + e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    @Override
    public final void onPostExecute(String result) {
        HttpRequest callback = this.callback;
        if (result == null || result.startsWith("Error:")) {
            Log.e("VersionCheck", "Error checking version: " + result);
        } else {
            Log.d("FirmwareVerCheck", "Current version: " + HUDApplication.bluetoothManager.version);
            Log.d("FirmwareVerCheck", "Server version: " + result);

            String currentVersion = HUDApplication.bluetoothManager.version;

            // Both strings must have at least three dot-separated integer parts. Fewer parts or
            // non-numeric text is logged as an error.
            try {
                String[] newParts = result.split("\\.");
                String[] oldParts = currentVersion.split("\\.");

                int newMajor = Integer.parseInt(newParts[0]);
                int newMinor = Integer.parseInt(newParts[1]);
                int newPatch = Integer.parseInt(newParts[2]);

                int oldMajor = Integer.parseInt(oldParts[0]);
                int oldMinor = Integer.parseInt(oldParts[1]);
                int oldPatch = Integer.parseInt(oldParts[2]);

                // Compares major, then minor, then patch. 1.3.0 against 1.2.9 is newer, 1.2.9
                // against 1.3.0 is not, and equal versions count as latest.
                if (newMajor > oldMajor || (newMajor >= oldMajor && (newMinor > oldMinor ||
                        (newMinor >= oldMinor && newPatch > oldPatch)))) {
                    Log.d("VersionCheck", "New version available: " + result);
                } else {
                    Log.d("VersionCheck", "You have the latest version");
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                Log.e("VersionCheck", "Error checking version: " + result);
            }
        }
    }
}
