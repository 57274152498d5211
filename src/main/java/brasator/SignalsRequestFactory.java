/*
 * Wraps construction of an UpdateSignalsRequest builder so callers pass only the base Uri.
 */
package brasator;

import android.adservices.signals.UpdateSignalsRequest;
import android.net.Uri;

public final class SignalsRequestFactory {

    public static UpdateSignalsRequest.Builder newSignalsRequestBuilder(Uri baseUri) {
        return new UpdateSignalsRequest.Builder(baseUri);
    }
}
