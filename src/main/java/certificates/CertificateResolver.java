/*
 * Defines a lookup that takes a non-null X.509 certificate and returns another certificate.
 */
package certificates;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.cert.X509Certificate;

public interface CertificateResolver {

    /**
     * Callers must handle a null result.
     */
    @Nullable
    X509Certificate resolve(@NonNull X509Certificate cert);

}
