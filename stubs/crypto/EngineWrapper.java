/* Stand-in for a crypto engine wrapper: an engine of algorithm from provider. */
package crypto;

import java.security.GeneralSecurityException;
import java.security.Provider;

public interface EngineWrapper {
    Object getInstance(String algorithm, Provider provider) throws GeneralSecurityException;
}
