package c.a.b.a.e;

import android.app.Activity;

/**
 * Stand-in for the task that the remote config's fetch-and-activate returns: it is done when
 * returned, failed with its exception or succeeded, and calls each listener added to it.
 */
public class h {

    private final Exception exception;

    public h(Exception exception) {
        this.exception = exception;
    }

    // Tells whether the task succeeded.
    public boolean o() {
        return exception == null;
    }

    // Adds a failure listener.
    public h d(Activity activity, OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    // Adds a complete listener.
    public h b(Activity activity, OnCompleteListener listener) {
        // Calls the listener at once, whereas a real Task dispatches it later on the main thread.
        listener.onComplete(this);
        return this;
    }
}
