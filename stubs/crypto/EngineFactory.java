/* Stand-in for a crypto engine factory: makes an engine for an algorithm. */
package crypto;

import java.security.GeneralSecurityException;

public interface EngineFactory {
    Object getInstance(String algorithm) throws GeneralSecurityException;
}
