/* Stand-in for the creation states a created thing goes through. */
package G;

public enum S1_2 {
    PENDING,
    CREATING,
    CREATED
}
