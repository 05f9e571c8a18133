// Stand-in for kSOAP2 (not served by any registry here): only what Customerprofile calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xml.sax.SAXException;

/** Sends a SOAP envelope by HTTP POST and reads the reply into it. */
public class HttpTransportSE {

    private final String url;
    private final int timeout;
    private String xmlVersionTag = "";

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope)
            throws IOException, ParserConfigurationException, SAXException {
        StringBuilder xml = new StringBuilder(xmlVersionTag);
        envelope.write(xml);
        byte[] request = xml.toString().getBytes(StandardCharsets.UTF_8);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        envelope.bodyIn = null;

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            boolean failed = status >= 400; // the reply (a Fault, perhaps) is then on the error stream
            try (InputStream in = failed ? connection.getErrorStream() : connection.getInputStream()) {
                if (in != null) { // null: an error without a body
                    envelope.parse(factory.newDocumentBuilder().parse(in));
                }
            } catch (IOException | SAXException e) {
                if (!failed) {
                    throw e;
                }
            }
            if (failed && !(envelope.bodyIn instanceof SoapFault)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
