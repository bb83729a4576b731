package callback;

/**
 * Two-value result callback (success flag or activity, plus detail). Dispatchers call onResult.
 */
public interface ResultCallback<A, B> {

    void onResult(A a, B b) throws Exception;

}
