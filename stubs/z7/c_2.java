/* Stand-in for the fresh object tag 12 starts with; no member is called. */
package z7;

public class c_2 {
}
