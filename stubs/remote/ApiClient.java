/* Stand-in for the API client a remote call is made for; no member is called. */
package remote;

public class ApiClient {
}
