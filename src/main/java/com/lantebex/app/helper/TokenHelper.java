/*
 * Builds query strings that callers append to request URLs: each starts with "?" and carries the
 * stored device id, app version code, a fixed platform value, the manufacturer and the OS release.
 * FetchToken can also add the saved account's cid, a timestamp and an MD5 hex token of cid + "0" +
 * timestamp, while FetchKaKaToolToken adds the stored token, URL-encoded. Both finish by
 * percent-escaping spaces, double quotes and braces.
 */
package com.lantebex.app.helper;

import android.content.Context;

import com.lantebex.app.entity.Account;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TokenHelper {
		public static String FetchToken(Context context,boolean isCarryToken) throws UnsupportedEncodingException
		{
				String device =  SharePreferenceHelper.getStringValue(context, "mDeviceID");
				String ver =	VersionHelper.getVersionCode(context)+"";
				String platform = "wtownandroid";
				String model = android.os.Build.MANUFACTURER;
				String sdkver = "Android"+android.os.Build.VERSION.RELEASE;
				String appid = "100";
				String ct = "c";
				String param;
				if(isCarryToken){
					String token = "0";
					Account account = SharePreferenceHelper.GetAccount(context);
					String cid ="";
					// Without a saved account cid stays empty, so the request carries "cid=" and
					// the hash input is just "0" + timestamp.
					if(account!=null){
						cid  = account.getCid();
					}
					String timestamp = DateUtils.getCurrentDate()+"";
					String tokenUrl =TokenHelper.md5(cid + token + timestamp);
					param = "?"+"device="+device+"&"+"ver="+ver+"&"+"platform="+platform+"&"+"model="+model+"&"+"sdkver="+sdkver+"&"+"appid="+appid+"&"+"ct="+ct+"&"+"cid="+cid+"&"+"timestamp="+timestamp+"&"+"token="+tokenUrl;	
				}
				else{
					param = "?"+"device="+device+"&"+"ver="+ver+"&"+"platform="+platform+"&"+"model="+model+"&"+"sdkver="+sdkver+"&"+"appid="+appid+"&"+"ct="+ct;
				}
	            
	            // Only these four characters are escaped; for example a manufacturer value of
	            // "Sony Ericsson" becomes "Sony%20Ericsson", while characters such as "&" pass
	            // through unchanged.
	            String str = param.toString().replace(" ", "%20").replace("\"", "%22").replace("{", "%7b").replace("}", "%7d");
	            return str;
			
		}
		
		/**
		 * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters.
		 */
		public static String md5(String string) {
		    byte[] hash;
		    try {
		        hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		    } catch (NoSuchAlgorithmException e) {
		        // Both checked exceptions are rethrown unchecked, so callers need no handling for
		        // them.
		        throw new RuntimeException("Huh, MD5 should be supported?", e);
		    } catch (UnsupportedEncodingException e) {
		        throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		    }
		    StringBuilder hex = new StringBuilder(hash.length * 2);
		    for (byte b : hash) {
		        // Masking with 0xFF treats the byte as unsigned, and a leading zero keeps two
		        // digits per byte: byte 0x0A gives "0a", byte -1 gives "ff".
		        if ((b & 0xFF) < 0x10)
		            hex.append("0");
		        hex.append(Integer.toHexString(b & 0xFF));
		    }
		    return hex.toString();
		}
		
		
		public static String FetchKaKaToolToken(Context context) throws UnsupportedEncodingException
		{
				String device =  SharePreferenceHelper.getStringValue(context, "mDeviceID");
				String ver =	VersionHelper.getVersionCode(context)+"";
				String platform = "wtownandroid";
				String model = android.os.Build.MANUFACTURER;
				String sdkver = "Android"+android.os.Build.VERSION.RELEASE;
				String token = SharePreferenceHelper.getToken(context);
				String ct = "c";
				String param;
	            String tokenUrl = token; 
	    		// On any exception the unencoded token is kept.
	    		try{tokenUrl = URLEncoder.encode(token,"utf-8");}catch(Exception e){}
	            param = "?"+"device="+device+"&"+"ver="+ver+"&"+"platform="+platform+"&"+"model="+model+"&"+"sdkver="+sdkver+"&"+"token="+tokenUrl+"&"+"ct="+ct;
	            // The token was already encoded, so any spaces in it had become "+" before this
	            // replacement runs.
	            String str = param.toString().replace(" ", "%20").replace("\"", "%22").replace("{", "%7b").replace("}", "%7d");
	            return str;
			
		}
}
