package com.belnevo.cameraprank.utils;

/**
 * Not a working decoder: this app's hidden keys are not decoded here, so decode always throws and
 * KeyUtils.decryptKey returns "" through its own catch.
 */
public class Base64 {

	public static byte[] decode(String source) throws Base64DecoderException {
		throw new Base64DecoderException("Hidden keys are not decoded");
	}
}
