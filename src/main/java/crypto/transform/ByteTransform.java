/*
 * Transforms a byte array in a given integer mode, possibly throwing GeneralSecurityException.
 */
package crypto.transform;

import java.security.GeneralSecurityException;

public  interface ByteTransform {
    byte[] transform(byte[] content, int mode) throws GeneralSecurityException;
}
