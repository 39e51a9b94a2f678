// Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import java.util.function.Consumer;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /** Set by tests only: while not null, every load fails with this error code. */
    public static volatile Integer failLoadsWith = null;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Answers a load later on the main thread: with an ad, or with the error set above. */
    public void answer(Runnable loaded, Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Read when the answer runs, so setting it after a load starts still counts.
            Integer code = failLoadsWith;
            if (code == null) loaded.run();
            else failed.accept(new LoadAdError(code, "Stand-in load failed with code " + code));
        });
    }
}
