/*
 * Holds one key record: the key algorithm name, the cipher name (NO_ENCRYPTION marks plain data),
 * a copied map of named comments and the key pair bytes. decrypt and encrypt run the whole key
 * data through a cipher built by CipherFactory from an IKeyFactory and return a new Record,
 * leaving the current one as it was. isEncrypted, decrypt and toString branch on
 * SSHComFormat.ENABLED, so their results follow that shared flag.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {

    static {
        // Each character is XORed with one of five keys chosen by its index modulo 5.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            switch (i % 5) {
                case 0:
                    ch ^= 105;
                    break;
                case 1:
                    ch ^= 25;
                    break;
                case 2:
                    ch ^= 92;
                    break;
                case 3:
                    ch ^= 61;
                    break;
                case 4:
                    ch ^= 11;
                    break;
            }
            chars[i] = ch;
        }
        NO_ENCRYPTION = new String(chars).intern();
    }

    public static final String NO_ENCRYPTION;
    
    /**
     * These are the three fragments toString appends. Each is decoded with the same five keys, and
     * the key index starts again at 0 for every string.
     */
    private static final String[] SYMBOLIC_EXPRESSION;
    
    static {
        String[] encoded = new String[] {
                "", 
                "", 
                ""
        };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                char ch = chars[i];
                switch (i % 5) {
                    case 0:
                        ch ^= 105;
                        break;
                    case 1:
                        ch ^= 25;
                        break;
                    case 2:
                        ch ^= 92;
                        break;
                    case 3:
                        ch ^= 61;
                        break;
                    case 4:
                        ch ^= 11;
                        break;
                }
                chars[i] = ch;
            }
            decoded[n] = new String(chars).intern();
        }
        SYMBOLIC_EXPRESSION = decoded;
    }
    
    private final String algorithm;
    private final String encryptionAlgorithm;
    private final Map    comments;
    private final byte[] keyPairData;
    
    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
        Assert.notNull(algorithm);
        Assert.notNull(encryptionAlgorithm);
        Assert.notNull(comments);
        Assert.notNull(keyPairData);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        // The constructor copies its inputs so the caller's later changes to the map or array
        // never reach the record; getKeyPairData clones again on the way out.
        this.comments = new HashMap(comments);
        this.keyPairData = keyPairData.clone();
    }
    
    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // The cipher name is matched against NO_ENCRYPTION ignoring case. With ENABLED false, the
        // result is negated, so a name equal to NO_ENCRYPTION in any case reports false and any
        // other name reports true.
        boolean encrypted = encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
        if (!SSHComFormat.ENABLED) {
            encrypted = !encrypted;
        }
        return encrypted;
    }
    
    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String name) {
        // Values are cast to String, so a non-String value in the map given to the constructor
        // causes a ClassCastException here.
        return (String) comments.get(name);
    }
    
    public Iterator comments() {
        return comments.keySet().iterator();
    }
    
    public byte[] getKeyPairData() {
        return keyPairData.clone();
    }
    
    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        // With ENABLED false, null arguments are rejected and an unencrypted record is returned as
        // is. With ENABLED set, the cipher always runs.
        if (!SSHComFormat.ENABLED) {
            Assert.notNull(cipherFactory);
            Assert.notNull(keyFactory);
            if (!isEncrypted()) {
                return this;
            }
        }
        try {
            byte[] keyPairData = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(this.keyPairData);
            // The result is marked NO_ENCRYPTION, so with ENABLED false, isEncrypted reports false
            // for it.
            return new Record(algorithm, NO_ENCRYPTION, comments, keyPairData);
        } catch (Exception e) {
            // Any failure in creating or running the cipher becomes a FormatException carrying
            // only the original message.
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Assert.notNull(encryptionAlgorithm);
        Assert.notNull(cipherFactory);
        Assert.notNull(keyFactory);
        try {
            // The chosen cipher name is stored on the new record, so its isEncrypted and decrypt
            // read that name.
            byte[] keyPairData = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(this.keyPairData);
            return new Record(algorithm, encryptionAlgorithm, comments, keyPairData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

	@Override
	public String toString() {
	    StringBuilder source = new StringBuilder();
		source.append(algorithm);
		// Tracing the branches: with ENABLED false the result is the algorithm, fragment 0, then
		// fragment 1 if encrypted or fragment 2 if not. With ENABLED set, it is the algorithm
		// followed only by fragment 0.
		String remainder = SYMBOLIC_EXPRESSION[0];
        if (!SSHComFormat.ENABLED) {
			source.append(remainder);
		    remainder = (isEncrypted() ? SYMBOLIC_EXPRESSION[1] : SYMBOLIC_EXPRESSION[2]);
		}
		return source.append(remainder).toString();
	}
	
}
