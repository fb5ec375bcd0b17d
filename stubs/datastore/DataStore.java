/* Stand-in for a data store: its data flow and its update call. */
package datastore;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;

public interface DataStore {
    Flow getData();

    /** Updates the data with transform; continuation resumes the caller. */
    Object updateData(Function2 transform, ContinuationHandle continuation);
}
