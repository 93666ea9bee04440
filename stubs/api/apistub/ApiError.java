// API stand-in for the app's server: thrown by a handler to answer {"type":"Error","code":..,"message":..}.
package apistub;

public class ApiError extends RuntimeException {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
