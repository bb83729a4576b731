package callback;

/**
 * A deferred action (permission grants, queued tasks, listeners). It is an RxJava Action, so it
 * can be handed to RxJava as well.
 */
public interface ActionCallback extends io.reactivex.functions.Action {

    @Override
    void run() throws Exception;

}
