package c.a.b.a.e;

/**
 * Stand-in for the task's failure listener.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
