/* Stand-in for a crypto engine factory: makes an engine for an algorithm. */
package A4;

import java.security.GeneralSecurityException;

public interface j_2 {
    Object j(String algorithm) throws GeneralSecurityException;
}
