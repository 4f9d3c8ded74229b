package c.a.b.a.e;

/**
 * Stand-in for the task's complete listener.
 */
public interface OnCompleteListener {
    void onComplete(h task);
}
