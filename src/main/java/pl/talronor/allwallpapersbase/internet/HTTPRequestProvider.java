/*
 * Opens one connection per call and reads the whole body into a string. It always disconnects,
 * whether the read succeeds or throws.
 */
package pl.talronor.allwallpapersbase.internet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends plain GET requests; any failure, an answer other than 200 too, throws to the caller.
 */
public class HTTPRequestProvider {

    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    public HTTPRequestBundle sendRequest(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // This call makes the request, so both timeouts above must be set before it.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
                throw new IOException(responseCode + " for url " + url);

            StringBuilder body = new StringBuilder();
            // The body is always decoded as UTF-8, whatever charset the server names.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                // readLine drops line breaks and each line gets '\n' back, so "a\r\nb" becomes
                // "a\nb\n".
                while ((line = reader.readLine()) != null)
                    body.append(line).append('\n');
            } finally {
                reader.close();
            }
            return new HTTPRequestBundle(body.toString());
        } finally {
            connection.disconnect();
        }
    }
}
