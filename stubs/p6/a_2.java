package p6;

/**
 * Stand-in for the in-app billing result: a response code and a message.
 *   a_2 = IabResult
 *   b = getResponse()
 *   c = isFailure()
 *   d = isSuccess()
 */
public class a_2 {
    private final int response;
    private final String message;

    public a_2(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int b() {
        return response;
    }

    public boolean c() {
        return !d();
    }

    public boolean d() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
