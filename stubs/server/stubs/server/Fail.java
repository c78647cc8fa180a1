// Stand-in server helper: thrown by a handler to answer with respCode/respMsg instead of a body.
package stubs.server;

public class Fail extends RuntimeException {

    public final String code;

    public Fail(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
