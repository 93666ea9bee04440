// API stand-in for the app's server: one endpoint's code, registered with ApiServer.on.
package apistub;

public interface Handler {
    Reply handle(Request r) throws Exception;
}
