package callback;

/**
 * Four-argument function; an RxJava Function4, so it can be handed to zip as well.
 */
public interface Function4<T1, T2, T3, T4, R> extends io.reactivex.functions.Function4<T1, T2, T3, T4, R> {

    @Override
    R apply(T1 t1, T2 t2, T3 t3, T4 t4) throws Exception;

}
