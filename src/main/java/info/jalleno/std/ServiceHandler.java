package info.jalleno.std;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a web API reply as text. A call that fails returns a text starting "Error: " with the
 * reason, never null, so that the callers show it as the failure.
 */
public class ServiceHandler {

    /**
     * Method 1, the only one the app uses, is a GET.
     */
    public String makeServiceCall(String url, int method) {
        // The method argument is not read; every call is a GET.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Waits 15 s to connect and 30 s per read. A timeout comes back as an IOException
            // text.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any status but 200 is a failure, e.g. "Error: HTTP 500 Internal Server Error".
            if (code != HttpURLConnection.HTTP_OK) {
                return "Error: HTTP " + code + " " + connection.getResponseMessage();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with "\n"; the trim drops the last one and any surrounding
                // blanks.
                response.append(line).append('\n');
            }
            reader.close();
            return response.toString().trim();
        } catch (IOException e) {
            return "Error: " + e;
        }
    }
}
