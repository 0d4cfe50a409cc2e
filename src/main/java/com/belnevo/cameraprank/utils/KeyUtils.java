package com.belnevo.cameraprank.utils;

/**
 * Class which holds and executes the assortment to get the key.
 */
public class KeyUtils {
	
	/**
	 * After Base64 decoding and reversal the layout is: part count, one order char per part, size
	 * low, hash, size high, then equal-length parts. Returns "" on a Base64 error and throws on a
	 * hash mismatch.
	 */
	public static String decryptKey(String cryptedKey){
		String returnValue = "";
		try {
			StringBuilder sb = new StringBuilder(new String(Base64.decode(cryptedKey)));
			sb.reverse();
			// First take metadata
			int numberOfParts = (int)sb.charAt(0);
			String assorment = sb.substring(1, numberOfParts+1);
			int[] assortment = new int[numberOfParts];
			sb.delete(0, numberOfParts+1);
			int size1 = (int)sb.charAt(0);
			int hash = (int)sb.charAt(1);
			int size2 = (int)sb.charAt(2);
			// For example, size1 10 and size2 2 give 10 + 2*150 = 310.
			int size = size1 + size2 * 150;
			sb.delete(0,3);
			// Unscramble the assort string to a much usefulness array
			for (int a=0; a<numberOfParts; a++){
				int toIntAssort = (int) assorment.charAt(a);
				if (toIntAssort>96) toIntAssort-=6;
				toIntAssort -= 65;
				toIntAssort /= 2;
				assortment[a]=toIntAssort;
			}
			// Divide the original text into real parts
			int partSize = sb.length()/numberOfParts;
			String[] parts = new String[numberOfParts];
			for (int a=0; a<numberOfParts; a++){
				int endPos = (a*partSize)+partSize;
				parts[assortment[a]] = sb.substring(a*partSize, endPos);
			}
			sb = new StringBuilder();
			for (int a=0; a<numberOfParts; a++){
				sb.append(parts[a]);
			}
			// Drops any characters past the recorded size.
			sb.setLength(size);
			returnValue = sb.toString();
			
			int turnedHash = returnValue.hashCode()%80;
			if (turnedHash != hash) throw new RuntimeException("Invalid Hash Key!");
			return returnValue;
		} catch (Base64DecoderException e) {
			return returnValue;
		}
	}
}
