/*
 * Holds a scan mode and document count, defaulting to QUICK and 200, and round-trips them through
 * a map with the enum stored by name.
 */
package t3.eldanex.reschema;

import java.util.HashMap;
import java.util.Map;

public class ScanSettings {

	private ScanMode scanMode;
	private int numDocsToScan;


	public ScanSettings() {
		scanMode = ScanMode.QUICK;
		numDocsToScan = 200;
	}


	private ScanSettings( ScanMode scanMode, int numDocsToScan ) {
		this.scanMode = scanMode;
		this.numDocsToScan = numDocsToScan;
	}


	public ScanMode getScanMode() {
		return scanMode;
	}


	public int getNumDocsToScan() {
		return numDocsToScan;
	}


	public void setScanMode( ScanMode scanMode ) {
		this.scanMode = scanMode;
	}


	public void setNumDocsToScan( int numDocsToScan ) {
		this.numDocsToScan = numDocsToScan;
	}


	public Map toMap() {
		Map map = new HashMap();
		map.put( "scanMode", scanMode.name() );
		map.put( "numDocsToScan", numDocsToScan );
		return map;
	}


	/**
	 * An unknown mode name throws IllegalArgumentException; a missing mode or count throws
	 * NullPointerException, the count through unboxing.
	 */
	public static ScanSettings fromMap( Map map ) {
		ScanMode scanMode = ScanMode.valueOf( (String) map.get( "scanMode" ) );
		int numDocsToScan = (Integer) map.get( "numDocsToScan" );
		return new ScanSettings( scanMode, numDocsToScan );
	}
}
