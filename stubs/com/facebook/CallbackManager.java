// Stand-in for the Facebook SDK's CallbackManager. The SDK passes a log-in's result back through the
// Activity's onActivityResult; the stand-in log-in opens no screen, and LoginManager hands the result
// straight to the registered callback, so onActivityResult has nothing to pass on.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
