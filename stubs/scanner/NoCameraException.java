/* Stand-in for the barcode-scanner plugin's exception that ScanErrorTask kind 1 tells apart. */
package scanner;

public class NoCameraException extends Exception {
}
