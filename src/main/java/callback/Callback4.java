package callback;

/**
 * Four-value result callback (push enable/disable).
 */
public interface Callback4<A, B, C, D> {

    void onResult(A a, B b, C c, D d) throws Exception;

}
