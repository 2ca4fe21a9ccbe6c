// Stand-in for the Facebook SDK's FacebookException: the error a log-in reports (here: the stand-in
// account file could not be read).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
