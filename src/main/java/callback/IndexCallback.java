package callback;

/**
 * Reports the index picked in a choice dialog.
 */
public interface IndexCallback {

    void onIndex(int index);

}
