// Stand-in for the portal server (portal.example:8096): the health server's envelope and path
// plumbing, plus the AES the app uses for memberBid and other values it sends (AES/CBC/PKCS5Padding,
// key "AES_KEY_16_BYTES", IV "1234567890123456", URL-safe Base64 without padding).
package stubs.server;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.util.Base64;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer extends HealthServer {

    public static String decrypt(String s) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(UTF_8), "AES"),
                    new IvParameterSpec("1234567890123456".getBytes(UTF_8)));
            return new String(c.doFinal(Base64.getUrlDecoder().decode(s)), UTF_8);
        } catch (Exception e) {
            throw new Fail("9999", "cannot decrypt " + s);
        }
    }

    /** The member the request names in its AES memberBid. */
    public static String member(Req r) {
        return decrypt(r.arg("memberBid"));
    }
}
