package edu.renvonia.blaise.version2.transmission;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Encryption turns a password into the form in which it is sent to the server
* and kept in the cached login store.  The same password always gives the same result.
*/
public class Encryption{

	/** encryptPassword returns the SHA-1 digest of the password as hex digits
	* @param pass - String - the password typed by the user
	* @return - String - the encrypted password
	*/
	public static String encryptPassword(String pass){
		try{
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] b = md.digest(pass.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<b.length;i++){
				sb.append(Character.forDigit((b[i]>>4)&0xf,16));
				sb.append(Character.forDigit(b[i]&0xf,16));
			}
			return sb.toString();
		}catch(NoSuchAlgorithmException e){
			throw new RuntimeException(e);
		}catch(UnsupportedEncodingException e){
			throw new RuntimeException(e);
		}
	}
}
