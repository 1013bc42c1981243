/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served by any reachable registry).
 * Only the members SoapWebServiceUtil uses: the SOAP 1.1 version constant and the body fields.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public Object bodyOut;
	public Object bodyIn;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
