package com.brabevio.sdk.oversea.core.callback;

import android.content.Intent;

/**
 * Receives activity results for the SDK's registered request codes.
 */
public interface TLCallbackInterface {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
