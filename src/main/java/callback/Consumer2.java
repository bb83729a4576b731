package callback;

/**
 * One-value callback (the name sits beside androidx.core.util.Consumer in its callers); an RxJava
 * Consumer, so it can be handed to subscribe/doOnX as well.
 */
public interface Consumer2<T> extends io.reactivex.functions.Consumer<T> {

    @Override
    void accept(T t) throws Exception;

}
