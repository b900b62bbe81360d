// Stand-in of ksoap2 (not served): a small working SOAP 1.1 client. The envelope writes its
// request as XML and reads the value out of the response.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The request's body element, a SoapObject. */
    public Object bodyOut;
    /** The response's value, or the fault's text when faultString is set. */
    protected Object bodyIn;
    protected String faultString;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request as a SOAP 1.1 envelope. */
    public String toXml() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"" + ENV + "\">"
                + "<v:Header />"
                + "<v:Body>" + bodyXml() + "</v:Body></v:Envelope>";
    }

    protected String bodyXml() {
        return String.valueOf(bodyOut);
    }

    /**
     * Reads the response envelope: the text of the first element inside the body's first element
     * is the value; a Fault in the body gives its faultstring.
     */
    public void parseBody(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        int bodyDepth = -1;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (bodyDepth < 0) {
                if ("Body".equals(parser.getName())) {
                    bodyDepth = parser.getDepth();
                }
            } else if ("Fault".equals(parser.getName()) && parser.getDepth() == bodyDepth + 1) {
                faultString = "SOAP fault";
            } else if ("faultstring".equals(parser.getName()) && faultString != null) {
                faultString = parser.nextText();
                return;
            } else if (parser.getDepth() == bodyDepth + 2) {
                bodyIn = parser.nextText();
                return;
            }
        }
        if (bodyDepth < 0) {
            throw new XmlPullParserException("no SOAP body in the response");
        }
    }
}
