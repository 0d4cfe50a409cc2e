package com.belnevo.cameraprank.utils;

/**
 * Thrown by Base64.decode when the input is not decoded.
 */
public class Base64DecoderException extends Exception {

	public Base64DecoderException(String message) {
		super(message);
	}
}
