/* Stand-in for the messaging library's tracker of intents still being worked on. */
package intentwork;

import android.content.Intent;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class IntentTracker {
    private IntentTracker() {}

    /** Intents whose work has not finished yet. */
    public static final Set<Intent> PENDING =
        Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    /** The work on intent is done; it is no longer pending. */
    public static void complete(Intent intent) {
        PENDING.remove(intent);
    }
}
