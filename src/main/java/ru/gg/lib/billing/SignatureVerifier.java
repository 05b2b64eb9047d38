package ru.gg.lib.billing;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks purchase data against a SHA1withRSA signature, using the app's base64 X.509 RSA public
 * key.
 */
public class SignatureVerifier 
{
	/**
	 * A malformed key throws IllegalArgumentException rather than returning null, so
	 * verifyPurchase can throw on a bad key.
	 */
	public static PublicKey decodePublicKey(String publicKey) 
	{
		try 
		{
			byte[] decodedKey = Base64Decoder.decode(publicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} 
		catch (NoSuchAlgorithmException e) 
		{
			// "RSA" is guaranteed to be available.
			throw new RuntimeException(e);
		} 
		catch (InvalidKeySpecException e) 
		{
			throw new IllegalArgumentException(e);
		} 
		catch (BillingException e) 
		{
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Verifies that the signature from the server matches the computed
	 * signature on the data. Returns true if the data is correctly signed.
	 *
	 * @param base64PublicKey
	 *            public key associated with the app
	 * @param signedData
	 *            signed data from server
	 * @param signature
	 *            server signature
	 * @return true if the data and signature match
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) 
	{
		// Any empty input counts as unverified, and this is checked before the key is decoded.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) 
		{
			return false;
		}
		PublicKey key = decodePublicKey(base64PublicKey);
		return verifySignature(key, signedData, signature);
	}

	/**
	 * Verifies that the serialized data matches its signature.
	 *
	 * @param key
	 *            the public key associated with the developer account
	 * @param serialized
	 *            the signed data
	 * @param signatureBase64
	 *            the Base64-encoded signature
	 * @return true if the data matches its signature, false otherwise
	 */
	public static boolean verifySignature(PublicKey key, String serialized, String signatureBase64) 
	{
		Signature sig;
		try 
		{
			sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// Uses the default charset, so the signed bytes must have been produced with the same
			// encoding.
			sig.update(serialized.getBytes());
			if (!sig.verify(Base64Decoder.decode(signatureBase64))) 
			{
				return false;
			}
			return true;
		} 
		catch (NoSuchAlgorithmException e) 
		{
			// Crypto and decoding failures are all reported as a mismatch, never thrown.
			return false;
		} 
		catch (InvalidKeyException e) 
		{
			return false;
		} 
		catch (SignatureException e) 
		{
			return false;
		} 
		catch (BillingException e) 
		{
			return false;
		}
	}
	
}
