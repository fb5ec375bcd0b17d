/* Stand-in for a connected client: getService() gives its service proxy. */
package remote;

public class ConnectedClient {
    private final ServiceProxy service;

    public ConnectedClient(ServiceProxy service) {
        this.service = service;
    }

    /** The connected service; throws while not connected. */
    public Object getService() {
        if (service == null) {
            throw new IllegalStateException("Not connected");
        }
        return service;
    }
}
