// Stand-in for the Decoder.BASE64Encoder library class: standard Base64 on one line (no line
// breaks), so Base64CoderUtil's URL-safe replacement yields a value usable in a URL.
package Decoder;

import java.util.Base64;

public class BASE64Encoder {

    public String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
