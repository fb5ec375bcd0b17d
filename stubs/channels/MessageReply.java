/* Stand-in for the camera plugin's generated reply handler for ZoomState channel messages. */
package channels;

public interface MessageReply {
    void onZoomStateMessage(Object message);
}
