package callback;

/**
 * Lets the HTTP client refuse a URL before sending it; true means blocked.
 */
public interface RequestInterceptor {

    boolean intercept(String url);

}
