// Stand-in of ksoap2 (not served): the envelope of a SOAP 1.1 call, .NET style when dotNet is set.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    @Override
    protected String bodyXml() {
        return ((SoapObject) bodyOut).toXml(dotNet);
    }

    /** The response's value; a fault from the service is thrown. */
    public Object getResponse() throws IOException {
        if (faultString != null) {
            throw new IOException(faultString);
        }
        return bodyIn == null ? null : new SoapPrimitive((String) bodyIn);
    }
}
