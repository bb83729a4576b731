package callback;

import androidx.annotation.o0_2;

public interface RequestCallback {

    /**
     * Receives the request that has just finished; the same object is passed through.
     */
    void onRequestFinished(@o0_2 Request<?> request);

}
