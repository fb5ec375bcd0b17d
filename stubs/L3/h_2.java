/* Stand-in for a connected client: q() gives its service proxy. */
package L3;

public class h_2 {
    private final e_2 service;

    public h_2(e_2 service) {
        this.service = service;
    }

    /** The connected service; throws while not connected. */
    public Object q() {
        if (service == null) {
            throw new IllegalStateException("Not connected");
        }
        return service;
    }
}
