/* Stand-in for the messaging plugin's pending reply: kind, values to send and the channel. */
package taskreplies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskReply {
    /** Where the reply message goes. */
    public interface Channel {
        void send(Object message);
    }

    public final int kind;
    public final List<Object> args;
    public final Channel replyChannel;

    public TaskReply(int kind, List<Object> args, Channel replyChannel) {
        this.kind = kind;
        this.args = new ArrayList<>(args);
        this.replyChannel = replyChannel;
    }

    /** Sends the error as [class name, message, details]. */
    public void fail(Exception exception) {
        replyChannel.send(
            Arrays.asList(exception.getClass().getSimpleName(), exception.getMessage(), null));
    }
}
