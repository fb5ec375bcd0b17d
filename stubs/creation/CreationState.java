/* Stand-in for the creation states a created thing goes through. */
package creation;

public enum CreationState {
    PENDING,
    CREATING,
    CREATED
}
