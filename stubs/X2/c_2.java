/* Stand-in for the location error codes the plugin reports. */
package X2;

public enum c_2 {
    locationServicesDisabled
}
