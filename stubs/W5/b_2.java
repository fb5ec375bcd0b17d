/* Stand-in for an injection provider, a provider of one value. */
package W5;

public interface b_2 extends Q6.a_2 {
}
