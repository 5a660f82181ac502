package y3;

import android.app.Activity;

/**
 * Stand-in for the Play services Task, always already completed with either a result or an
 * exception. Listeners run at once, as a completed task's listeners do.
 *   g_2 = Task
 *   b = addOnCompleteListener(Activity, OnCompleteListener)
 *   h = addOnSuccessListener(OnSuccessListener)
 *   f = addOnFailureListener(OnFailureListener)
 *   m = getException()
 *   n = getResult()
 *   o = getResult(Class exceptionType)
 *   r = isSuccessful()
 */
public class g_2 {
    /** The complete listener (OnCompleteListener). */
    public interface CompleteListener {
        void onComplete(g_2 task);
    }

    /** The success listener (OnSuccessListener). */
    public interface SuccessListener {
        void onSuccess(Object result);
    }

    /** The failure listener (OnFailureListener). */
    public interface FailureListener {
        void onFailure(Exception e);
    }

    private final Object result;
    private final Exception exception;

    /** A completed task: successful when exception is null. */
    public g_2(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public g_2 b(Activity activity, CompleteListener listener) {
        listener.onComplete(this);
        return this;
    }

    public g_2 h(SuccessListener listener) {
        if (r()) {
            listener.onSuccess(result);
        }
        return this;
    }

    public g_2 f(FailureListener listener) {
        if (!r()) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Exception m() {
        return exception;
    }

    /** Throws a RuntimeException wrapping the failure, as Task.getResult does. */
    public Object n() {
        if (!r()) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** Throws the failure itself when it is of the given type. */
    public <X extends Throwable> Object o(Class<X> exceptionType) throws X {
        if (!r()) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }

    public boolean r() {
        return exception == null;
    }
}
