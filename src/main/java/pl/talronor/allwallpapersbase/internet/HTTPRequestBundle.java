package pl.talronor.allwallpapersbase.internet;

/**
 * The body text of one answered request.
 */
public class HTTPRequestBundle {

    /**
     * Every line of the body ends with '\n', the last one too.
     */
    private final String response;

    public HTTPRequestBundle(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
