// Stand-in backend (package server): an error answer with its envelope code, msg and optional data.
package server;

public class ApiError extends RuntimeException {
    final int code;
    final Object data;

    public ApiError(int code, String msg) {
        this(code, msg, null);
    }

    public ApiError(int code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
