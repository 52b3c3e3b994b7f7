/*
 * The scan modes a ScanSettings can hold; QUICK is its default.
 */
package t3.eldanex.reschema;

public enum ScanMode {
	QUICK, FULL, FIRST, LAST, RANDOM
}
