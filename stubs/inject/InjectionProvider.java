/* Stand-in for an injection provider, a provider of one value. */
package inject;

public interface InjectionProvider extends Provider {
}
