/* Stand-in for a registered item; retained set means it stays registered. */
package registry;

public class RegisteredItem {
    public boolean retained;

    public RegisteredItem(boolean retained) {
        this.retained = retained;
    }
}
