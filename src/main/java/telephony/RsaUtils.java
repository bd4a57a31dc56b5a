/*
 * Reads an RSA public key from a DER X.509 certificate and uses it to decrypt data that was
 * encrypted with the matching private key.
 */
package telephony;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

final class RsaUtils {
	public static RSAPrivateKey parsePrivateKey(byte index) {
		return null;
	}
	
	public static RSAPublicKey parseCertificatePublicKey(byte[] raw) {
		X509Certificate cert;
		RSAPublicKey publicKey;
		
		try {
			cert = X509Certificate.getInstance(raw);
			// If the certificate holds a key that is not RSA, this cast throws ClassCastException,
			// which is not caught here.
			publicKey = (RSAPublicKey) cert.getPublicKey();
		} catch (CertificateException e) {
			e.printStackTrace();
			publicKey = null;
		}
		
		return publicKey;
	}
	
	public static byte[] passThroughWithPrivateKey(byte[] in, RSAPrivateKey privateKey) {
		byte[] result = in;
		
		return result;
	}
	
	public static byte[] decryptWithPublicKey(byte[] in, RSAPublicKey publicKey) {
		byte[] result = null;
		
		// Returns null for a null key and for any cipher failure, such as wrong padding or input
		// longer than the key size.
		if (publicKey != null) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, publicKey);
				result = cipher.doFinal(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
}
