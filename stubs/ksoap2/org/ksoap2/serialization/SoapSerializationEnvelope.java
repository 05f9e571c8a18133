// Stand-in for kSOAP2 (not served by any registry here): only what Customerprofile calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Writes a SoapObject as the request body and reads a simple text result. */
public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** If true, properties are written in the object's namespace (as .NET services expect). */
    public boolean dotNet;
    boolean base64; // set by MarshalBase64.register

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The text of the first element inside the response element. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    @Override
    public void write(StringBuilder out) {
        SoapObject object = (SoapObject) bodyOut;
        String tag = dotNet ? object.name : "n0:" + object.name;
        out.append("<v:Envelope xmlns:v=\"" + ENV + "\"><v:Body>");
        out.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(object.namespace)).append("\">");
        for (int i = 0; i < object.propertyNames.size(); i++) {
            String name = object.propertyNames.get(i);
            out.append('<').append(name).append('>').append(text(object.propertyValues.get(i))).append("</").append(name).append('>');
        }
        out.append("</").append(tag).append("></v:Body></v:Envelope>");
    }

    private String text(Object value) {
        if (!(value instanceof byte[])) {
            return escape(value.toString());
        }
        if (!base64) {
            throw new RuntimeException("Cannot serialize: " + value.getClass().getName());
        }
        return Base64.getEncoder().encodeToString((byte[]) value);
    }

    @Override
    public void parse(Document reply) throws IOException {
        Node body = reply.getElementsByTagNameNS(ENV, "Body").item(0);
        if (body == null) {
            throw new IOException("The reply holds no SOAP Body");
        }
        Element first = firstElement(body);
        if (first != null && ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
            Node faultstring = first.getElementsByTagName("faultstring").item(0);
            bodyIn = new SoapFault(faultstring == null ? "SOAP Fault" : faultstring.getTextContent());
        } else {
            Element result = first == null ? null : firstElement(first);
            bodyIn = result == null ? null : result.getTextContent();
        }
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
