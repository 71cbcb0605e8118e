/*
 * Pairs a JCE cipher transformation with its key length and the factory it came from. It computes
 * the block size once, when the entry is built. createCipher then builds an initialised Cipher on
 * each call. A name equal to strings[0] yields a NullCipher. Otherwise the factory's provider is
 * used when providerOf returns one, and the default JCE lookup is used when it does not.
 */
package com.elrorio.inet.ssh.transport;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher registered in an {@link AlgorithmFactory}.
 */
public class CipherEntry {
	public final String javaAlgorithm;
	public final int blockLength, keyLength;
	final AlgorithmFactory factory;

	/**
	 * Built once at class load through decodeXorString: strings[0] is the name that selects
	 * NullCipher, and strings[1] prefixes the message for an unknown algorithm.
	 */
	private static final String[] strings = {
		decodeXorString(""),
		decodeXorString("")
	};

	public CipherEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
		this.factory = factory;
		this.javaAlgorithm = javaAlgorithm;
		this.keyLength = keyLength;

		// Computed eagerly, so an algorithm that cannot be instantiated fails here with
		// IllegalArgumentException rather than at first use.
		blockLength = computeBlockLength();
	}
	
	public Cipher createCipher(byte[] key, byte[] iv, int mode)
		throws TransportException {
		try {
			if (javaAlgorithm.equals(strings[0])) {
				return new NullCipher();
	
			} else if (AlgorithmFactory.providerOf(factory) != null) {
		        Cipher cipher = Cipher.getInstance(javaAlgorithm, AlgorithmFactory.providerOf(factory));
		        initCipher(cipher, mode, key, iv);
	
		        return cipher;
				
			} else {
		        Cipher cipher = Cipher.getInstance(javaAlgorithm);
		        initCipher(cipher, mode, key, iv);
	
		        return cipher;
			}
	
		} catch (Exception e) {
		    // Any lookup or init failure, including a bad key or IV length, surfaces as a
		    // TransportException.
		    throw new TransportException(e);
		}
	}
	
	private int computeBlockLength() {
		try {
			if (javaAlgorithm.equals(strings[0])) {
				return new NullCipher().getBlockSize();
	
			} else if (AlgorithmFactory.providerOf(factory) != null) {
		        Cipher cipher = Cipher.getInstance(javaAlgorithm, AlgorithmFactory.providerOf(factory));
		        return cipher.getBlockSize();
				
			} else {
		        Cipher cipher = Cipher.getInstance(javaAlgorithm);
		        return cipher.getBlockSize();
			}
	
		} catch (Exception e) {
		    throw new IllegalArgumentException(strings[1] + javaAlgorithm);
		}
	}

	private void initCipher(Cipher cipher, int mode, byte[] key, byte[] iv)
		throws Exception
	{
	    // The JCE key algorithm is the upper-cased part before the first slash; for example,
	    // "AES/CTR/NoPadding" gives "AES". A name with no slash is used whole.
	    String algorithm = cipher.getAlgorithm().toUpperCase();
	    int sl = algorithm.indexOf('/');
	    
	    if (sl > 0) algorithm = algorithm.substring(0, sl);
	
	    SecretKeySpec sKey = new SecretKeySpec(key, algorithm);
	
	    // The no-IV set is checked with the upper-cased base name; those algorithms are
	    // initialised with a null IV, and all others are initialised with the given iv.
	    if (AlgorithmFactory.getNoIvAlgorithms().contains(algorithm)) {
	    	cipher.init(mode, sKey, (IvParameterSpec)null);
	
	    } else {
	    	cipher.init(mode, sKey, new IvParameterSpec(iv));
	    }
	}

	/**
	 * Each char is XORed with one of five constants chosen by its index modulo 5, and the result
	 * is interned.
	 */
	private static String decodeXorString(String s) {
		char[] c = s.toCharArray();

		for (int i = 0, n = c.length; i < n; i++) {
			switch (i % 5) {
				case 0: c[i] ^= 37; break;
				case 1: c[i] ^= 102; break;
				case 2: c[i] ^= 111; break;
				case 3: c[i] ^= 23; break;
				default: c[i] ^= 84; break;
			}
		}

		return new String(c).intern();
	}
}
