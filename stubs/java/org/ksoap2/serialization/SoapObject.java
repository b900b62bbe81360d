// Stand-in of ksoap2 (not served): a SOAP call's element, its method name in its namespace with
// its parameters in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    /** The element: .NET style puts it in the default namespace and leaves the types out. */
    String toXml(boolean dotNet) {
        StringBuilder xml = new StringBuilder();
        String tag = dotNet ? name : "n0:" + name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(namespace)).append("\">");
        for (PropertyInfo property : properties) {
            xml.append('<').append(property.name);
            if (property.value == null) {
                xml.append(" i:nil=\"true\" />");
                continue;
            }
            if (!dotNet) {
                xml.append(" i:type=\"d:string\"");
            }
            xml.append('>').append(escape(property.value.toString()))
                    .append("</").append(property.name).append('>');
        }
        return xml.append("</").append(tag).append('>').toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
