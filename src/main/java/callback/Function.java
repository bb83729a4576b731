package callback;

/**
 * One-argument function; an RxJava Function, so it can be handed to map/flatMap as well.
 */
public interface Function<T, R> extends io.reactivex.functions.Function<T, R> {

    @Override
    R apply(T t) throws Exception;

}
