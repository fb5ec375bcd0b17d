/* Stand-in for the caller's continuation that an update resumes; no member is called. */
package datastore;

public interface ContinuationHandle {
}
