package t3.common.auth;

/**
 * The tokens a sign-in yields: the access token for requests, the refresh token to get new ones.
 */
public class TokenPair {

    /**
     * Both tokens are stored as given; neither is checked for null.
     */
    private final String accessToken;
    private final String refreshToken;

    public TokenPair(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
