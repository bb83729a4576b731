/*
 * A one-method listener that is handed a non-null Request once that request has finished.
 */
package callback;

import androidx.annotation.NonNull;

import com.mibetro.midrive.volley.Request;

public interface RequestCallback {

    void onRequestFinished(@NonNull Request<?> request);

}
