/*
 * Routes activity results to callbacks registered under request codes. Each SDK feature gets a
 * code equal to a fixed base plus its enum offset.
 */
package com.brabevio.sdk.oversea.core.callback;

import android.content.Intent;

import com.brabevio.sdk.oversea.core.utils.Preconditions;

import java.util.HashMap;
import java.util.Map;

public class TLCallbackManagerImpl implements TLCallbackInterface {
    private static int mCallbackRequestCodeOffset = 64306;

    public enum RequestCodeOffset {
        FBLogin(0),
        FBShare(1),
        GGLogin(2),
        GGIabBilling(3),
        RequestPermission(4),
        SettingPermission(5),
        OneStoreLogin(6),
        OneStorePay(7);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            // Worked case: GGLogin gives 64306 + 2 = 64308; the base is read each time this is
            // called.
            return mCallbackRequestCodeOffset + this.offset;
        }
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private Map<Integer, Callback> callbackMap = new HashMap<>();

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = this.callbackMap.get(requestCode);
        // Returns false for a code with no registered callback, so the caller can treat the result
        // as unhandled.
        return callback == null ? false : callback.onActivityResult(resultCode, data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        Preconditions.checkNotNull(callback, "callback");
        // A second registration under the same code replaces the first.
        this.callbackMap.put(requestCode, callback);
    }
}
