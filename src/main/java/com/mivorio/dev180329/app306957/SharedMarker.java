/*
 * Stateless singleton whose only instance is created lazily on first access.
 */
package com.mivorio.dev180329.app306957;

public final class SharedMarker {
    static final class MarkerHolder {
        public static final SharedMarker INSTANCE = new SharedMarker();
    }
    private SharedMarker() {
    }
}
