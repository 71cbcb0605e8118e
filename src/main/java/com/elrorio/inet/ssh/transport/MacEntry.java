/*
 * Pairs a JCE MAC algorithm with its key length and factory. createMac returns a NullMac when the
 * name equals nullAlgorithm. Otherwise it looks the Mac up through the factory's provider, or
 * through the default JCE lookup when providerOf returns null, and initialises it with the key.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.mac.NullMac;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * MAC registered in an {@link AlgorithmFactory}.
 */
public class MacEntry {
	public final String javaAlgorithm;
	public final int keyLength;
	final AlgorithmFactory factory;

	/**
	 * Built once at class load; a javaAlgorithm equal to it selects NullMac instead of a JCE
	 * lookup.
	 */
	private static final String nullAlgorithm = decodeXorString("");

	public MacEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
		this.factory = factory;
		this.javaAlgorithm = javaAlgorithm;
		this.keyLength = keyLength;
	}

	public Mac createMac(byte[] key) 
		throws TransportException {
		try {
			if (javaAlgorithm.equals(nullAlgorithm)) {
				return new NullMac();

			} else if (AlgorithmFactory.providerOf(factory) != null) {
			   	Mac mac = Mac.getInstance(javaAlgorithm, AlgorithmFactory.providerOf(factory));
			    initMac(mac, key);

			    return mac;

			} else {
			   	Mac mac = Mac.getInstance(javaAlgorithm);
			    initMac(mac, key);

			    return mac;
			}

		} catch (Exception e) {
		    throw new TransportException(e);
		}
	}

	private void initMac(Mac mac, byte[] key) throws Exception {
	    // The key's algorithm name is taken from the Mac itself, so it always matches what the
	    // instance expects.
	    SecretKeySpec sKey = new SecretKeySpec(key, mac.getAlgorithm());
	    mac.init(sKey);
	}

	/**
	 * XORs each char with one of five constants chosen by its index modulo 5, and interns the
	 * result.
	 */
	private static String decodeXorString(String s) {
		char[] c = s.toCharArray();

		for (int i = 0, n = c.length; i < n; i++) {
			switch (i % 5) {
				case 0: c[i] ^= 10; break;
				case 1: c[i] ^= 95; break;
				case 2: c[i] ^= 75; break;
				case 3: c[i] ^= 11; break;
				default: c[i] ^= 3; break;
			}
		}

		return new String(c).intern();
	}
}
