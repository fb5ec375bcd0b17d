/* Stand-in for the camera plugin's engine binding that proxy managers get attached to. */
package app.dispatch;

public class Binding {
}
