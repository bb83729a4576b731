/*
 * Wraps an AutofillId behind an API 26 gate so callers can hold the value as this type, creating
 * it through of and reading it back through getAutofillId.
 */
package app.autofill;

import android.view.autofill.AutofillId;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public class AutofillIdWrapper {
    /**
     * Typed as Object; only the constructor assigns it, always with an AutofillId, so the cast in
     * getAutofillId cannot fail.
     */
    private final Object autofillId;

    @RequiresApi(26)
    private AutofillIdWrapper(@NonNull AutofillId autofillId) {
        this.autofillId = autofillId;
    }

    @NonNull
    @RequiresApi(26)
    public static AutofillIdWrapper of(@NonNull AutofillId autofillId) {
        return new AutofillIdWrapper(autofillId);
    }

    @NonNull
    @RequiresApi(26)
    public AutofillId getAutofillId() {
        return (AutofillId) this.autofillId;
    }
}
