// Stand-in for netview's crypto utility library: hands out the RSA keys by name.
package com.netview.util.crypto;

import java.security.Key;

public interface RSAKeyProvider {

    /** The named key, its private half when isPrivate; null when unknown. */
    Key getKey(String keyName, boolean isPrivate);
}
