// Stand-in for kSOAP2 (not served by any registry here): only what Customerprofile calls.
package org.ksoap2;

import java.io.IOException;
import org.w3c.dom.Document;

/** A SOAP 1.1 envelope that can write itself as a request and read a parsed reply. */
public abstract class SoapEnvelope {

    public static final int VER11 = 110;

    public final int version;
    public Object bodyOut; // the object to send
    public Object bodyIn; // after a call: the reply's value, or a SoapFault

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** Appends the whole request envelope to out. */
    public abstract void write(StringBuilder out);

    /** Reads a parsed reply into bodyIn. */
    public abstract void parse(Document reply) throws IOException;
}
