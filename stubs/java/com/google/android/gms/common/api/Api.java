// Stand-in for Google Play services (com.google.android.gms.common.api.Api).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.common.api;

/**
 * Names an API a GoogleApiClient is built with; O is the kind of options it takes.
 */
public final class Api<O extends Api.ApiOptions> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public interface ApiOptions {

        interface HasOptions extends ApiOptions {
        }

        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }
}
