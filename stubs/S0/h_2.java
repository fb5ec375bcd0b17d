/* Stand-in for a data store: its data flow and its update call. */
package S0;

public interface h_2 {
    t7.g_2 getData();

    /** Updates the data with transform; continuation resumes the caller. */
    Object l(f7.p_2 transform, X6.h_2 continuation);
}
