package callback;

/**
 * One-value callback; an RxJava Consumer, so it can be handed to subscribe/doOnX as well.
 */
public interface Consumer<T> extends io.reactivex.functions.Consumer<T> {

    @Override
    void accept(T t) throws Exception;

}
