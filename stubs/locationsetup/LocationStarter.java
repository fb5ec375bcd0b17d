/* Stand-in for the location plugin's updates starter: its pending and its running request. */
package locationsetup;

public class LocationStarter {
    /** The request waiting for location settings to allow it. */
    public Object pendingRequest;
    /** The request updates run with, null before the first start. */
    public Object activeRequest;

    public void start(Object request) {
        activeRequest = request;
    }
}
