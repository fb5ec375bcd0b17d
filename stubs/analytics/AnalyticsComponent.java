/* Stand-in for the analytics component: the key looked up in AppContainer's components. */
package analytics;

public interface AnalyticsComponent {}
