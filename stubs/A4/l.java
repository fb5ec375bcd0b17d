/* Stand-in for a crypto engine wrapper: an engine of algorithm from provider. */
package A4;

import java.security.GeneralSecurityException;
import java.security.Provider;

public interface l {
    Object f(String algorithm, Provider provider) throws GeneralSecurityException;
}
