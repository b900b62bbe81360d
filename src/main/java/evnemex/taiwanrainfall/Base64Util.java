/*
 * Converts strings to and from Base64 using the platform default charset and Base64.DEFAULT, which
 * inserts line breaks when encoding.
 */
package evnemex.taiwanrainfall;

import android.util.Base64;

public class Base64Util {

    public String strToBase(String strSource){
        return Base64.encodeToString(strSource.getBytes(), Base64.DEFAULT);
    }

    public String Base64ToStr(String strBase64){
        byte[] data = Base64.decode(strBase64, Base64.DEFAULT);
        String strDecode = new String(data);

        return strDecode;
    }

    public String Base64ToStrPLUS(String strBase64PLUS){
        // Every literal "PLUS" in the input is turned back into '+' before decoding.
        byte[] data = Base64.decode(strBase64PLUS.replace("PLUS","+"), Base64.DEFAULT);
        String strDecode = new String(data);

        return strDecode;
    }
}
