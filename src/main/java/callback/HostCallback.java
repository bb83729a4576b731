package callback;

/**
 * A page host its pages can ask to refresh.
 */
public interface HostCallback {

    void onHostRefresh();

}
