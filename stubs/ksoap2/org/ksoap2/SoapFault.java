// Stand-in for kSOAP2 (not served by any registry here): only what Customerprofile calls.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault received from the server; the message is its faultstring. */
public class SoapFault extends IOException {

    private static final long serialVersionUID = 1L;

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
