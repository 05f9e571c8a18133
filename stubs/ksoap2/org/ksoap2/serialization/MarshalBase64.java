// Stand-in for kSOAP2 (not served by any registry here): only what Customerprofile calls.
package org.ksoap2.serialization;

/** Lets an envelope write byte[] values as base64. */
public class MarshalBase64 {

    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
