package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Allows the user to select and possible configure the supported SSH
 * algorithms in some way.
 * 
 * <p>Each group of algorithms keeps a preferred entry which is placed first
 * in the name lists of the key exchange init message.</p>
 */
public class AlgorithmFactory {
	private String provider = null;

    private Map compressions = Collections.synchronizedMap(new HashMap());
    private String prefferedCompression;

    private Map macs = Collections.synchronizedMap(new HashMap());
    private String prefferedMac;

    private Map ciphers = Collections.synchronizedMap(new HashMap());
    private String prefferedCipher;

    private Map keyExchanges = Collections.synchronizedMap(new HashMap());
    private String prefferedKeyExchange;

    private Map keyFormats = Collections.synchronizedMap(new HashMap());
    private String prefferedKeyFormat;

    private Set languages = Collections.synchronizedSet(new HashSet());
    private String prefferedLanguage;

    private Map sshKeyFormats = Collections.synchronizedMap(new HashMap());
    
	/**
	 * Constructor.
	 *
	 */	
    public AlgorithmFactory() {
    	this(null);
    }

	/**
	 * Constructor. The given cipher is the only cipher offered.
	 *
	 * @param cipher the name of the cipher
	 * @param javaCipherAlgorithm associated java algorithm name
	 * @param keyLength key length used with this cipher
	 */	
    public AlgorithmFactory(String cipher, String javaCipherAlgorithm, int keyLength) {
    	addKeyExchange(strings[12], DHKeyExchange.class);
    	addCompression(strings[7], NullCompression.class);
    	addCompression(strings[14], ZlibCompression.class);

		addCipher(cipher, javaCipherAlgorithm, keyLength);
        
        addMac(strings[11], strings[10], 16);
        addMac(strings[8], strings[13], 20);
        addMac(strings[7], AlgorithmFactory.nullName, 0);

        addKeyFormat(strings[6], RSAKeyFormat.class);
        addKeyFormat(strings[5], DSSKeyFormat.class);

        addSshKeyFormat(strings[9], strings[6]);
        addSshKeyFormat(strings[4], strings[5]);
    }

    /**
     * Constructor.
     *
     * @param provider The JCE Provider to be used when creating Cipher
     *                 and MAC objects. 
     *                 If null, the provider is not explicity set.
     */
    public AlgorithmFactory(String provider) {
        this.provider = provider;

        addKeyExchange(strings[12], DHKeyExchange.class);
        addCompression(strings[7], NullCompression.class);
        addCompression(strings[14], ZlibCompression.class);
        addCipher(strings[16], strings[15], 16);
        addCipher(strings[18], strings[17], 24);
        addCipher(strings[7], AlgorithmFactory.nullName, 0);
        addMac(strings[11], strings[10], 16);
        addMac(strings[8], strings[13], 20);
        addMac(strings[7], AlgorithmFactory.nullName, 0);
        addKeyFormat(strings[6], RSAKeyFormat.class);
        addKeyFormat(strings[5], DSSKeyFormat.class);
        addSshKeyFormat(strings[9], strings[6]);
        addSshKeyFormat(strings[4], strings[5]);
    }

    /**
     * Adds new cipher.
     *
     * @param cipherName  Name of cipher.
     * @param javaCipherAlgorithm associated java algorithm name.
     * @param keyLength length for key used with this cipher.
     */
    public void addCipher(String cipherName, String javaCipherAlgorithm, int keyLength) {
        Assert.notNull(cipherName);
        Assert.notNull(javaCipherAlgorithm);
        Assert.notLessThan(keyLength, 0L, strings[22] + keyLength);

        ciphers.put(cipherName, new CipherEntry(this, javaCipherAlgorithm, keyLength));

        if (prefferedCipher == null) setPrefferedCipher(cipherName);
    }

    public String getProvider() {
        return provider;
    }

	/**
	 * Set the JCE Provider (i.e., name).  The JCE Provider will
	 * be used when creating Cipher and MAC objects. 
     * 
     * @param provider The JCE Provider to use.
	 */	
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Adds new compression. The class <code>compressionClass</code> must be
     * implement <code>com.elrorio.inet.ssh.transport.compression.Compression</code>.
     * @param compressionCode the code for compression
     * @param compressionClass the compression class
     */
    public void addCompression(String compressionCode, Class compressionClass) {
        Assert.notNull(compressionCode);
        Assert.notNull(compressionClass);
        
        compressions.put(compressionCode, compressionClass);
        
        if (prefferedCompression == null) setPrefferedCompression(compressionCode);
    }
    
    /**
     * Removes compression.
     * @param compressionName the name of the compression
     */
    public void removeCompression(String compressionName) {
        Assert.notNull(compressionName);
        
        compressions.remove(compressionName);
        if (compressionName.equals(prefferedCompression)) prefferedCompression = null;
    }
    
    /**
     * Checks if compression is supported.
     * @return true if compression is supported
     */
    public boolean containsCompression(String compressionName) {
        Assert.notNull(compressionName);
        
        return compressions.containsKey(compressionName);
    }
    
    /**
     * Creates new instance of a compression class.
     * @param level compression level
     * @return new compression
     */
    public Compression getCompression(String compressionName, int level)
        throws TransportException {
        Assert.isTrue(containsCompression(compressionName), strings[19]);
        
        Class compressionClass = (Class)compressions.get(compressionName);

        try {
            Compression compression = (Compression)compressionClass.newInstance();
            compression.init(level);
            
            return compression;
            
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }
    
    /**
     * Sets compression as a first selection in compression list.
     * @param compressionName the name of the compression
     */
    public void setPrefferedCompression(String compressionName) {
        Assert.isTrue(containsCompression(compressionName), strings[23] + compressionName);
        
        prefferedCompression = compressionName;
    }
    public String getPrefferedCompression() {
        return prefferedCompression;
    }
    
    /**
     * Adds new MAC algorithm.
     * @param macName  the name of the mac algorithm
     * @param javaMacAlgorithm the java algorithm name for this mac
     * @param keyLength key length used with this mac
     */
    public void addMac(String macName, String javaMacAlgorithm, int keyLength) {
        Assert.notNull(macName);
        Assert.notNull(javaMacAlgorithm);
        Assert.notLessThan(keyLength, 0L, strings[22] + keyLength);
        
        macs.put(macName, new MacEntry(this, javaMacAlgorithm, keyLength));

        if (prefferedMac == null) setPrefferedMac(macName);
    }

    /**
     * Removes MAC.
     * @param macName the name of the mac algorithm
     */
    public void removeMac(String macName) {
        Assert.notNull(macName);
        
        macs.remove(macName);
        if (macName.equals(prefferedMac)) prefferedMac = null;
    }
    
    /**
     * Checks if MAC is supported.
     * @param macName the name of the mac algorithm
     * @return true if this MAC is supported
     */
    public boolean containsMac(String macName) {
        Assert.notNull(macName);
        
        return macs.containsKey(macName);
    }
    
    /**
     * Creates new instance of a MAC.
     * @param macName the name of the mac algorithm
     * @param key mac key
     * @return new mac for the given name
     */
    public Mac getMac(String macName, byte[] key)
        throws TransportException {
        Assert.isTrue(containsMac(macName), strings[3] + macName);
        
        MacEntry entry = (MacEntry)macs.get(macName);
        return entry.createMac(key);
    }

    /**
     * Returns the key length for a MAC.
     * @param macName the name of the mac algorithm
     * @return key length
     */
    public int getMacKeyLength(String macName) {
        Assert.isTrue(containsMac(macName), strings[3] + macName);
        
        return ((MacEntry)macs.get(macName)).keyLength;
    }
    
    /**
     * Sets mac as a first selection in mac list.
     * @param macName the name of the mac algorithm
     */
    public void setPrefferedMac(String macName) {
        Assert.isTrue(containsMac(macName), strings[3] + macName);
        
        prefferedMac = macName;
    }
    public String getPrefferedMac() {
        return prefferedMac;
    }
    
    /**
     * Removes cipher.
     * @param cipherName the name of the cipher
     */
    public void removeCipher(String cipherName) {
        Assert.notNull(cipherName);
        
        ciphers.remove(cipherName);
        if (cipherName.equals(prefferedCipher)) choosePrefferedCipher();
    }
    
    /**
     * Checks if cipher is supported.
     * @param cipherName the name of the cipher
     * @return true if this cipher is supported
     */
    public boolean containsCipher(String cipherName) {
        Assert.notNull(cipherName);
        
        return ciphers.containsKey(cipherName);
    }
    
    /**
     * Creates new cipher with the given mode and key.
     * @param cipherName the name of the cipher
     * @param key the key
     * @param iv the initialization vector
     * @param mode the mode for the given cipher
     * @return new cipher
     */
    public Cipher getCipher(String cipherName, byte[] key, byte[] iv, int mode) 
        throws TransportException {
        Assert.isTrue(containsCipher(cipherName), strings[1] + cipherName);

        // create new cipher
        CipherEntry entry = (CipherEntry)ciphers.get(cipherName);
        return entry.createCipher(key, iv, mode);
    }

    /**
     * Returns the key length for a cipher.
     * @param cipherName the name of the cipher
     * @return key length
     */
    public int getCipherKeyLength(String cipherName) {
        Assert.isTrue(containsCipher(cipherName), strings[1] + cipherName);
        
        return ((CipherEntry)ciphers.get(cipherName)).keyLength;
    }
    
    /**
     * Returns the block length for a cipher.
     * @param cipherName the name of the cipher
     * @return block length
     */
    public int getCipherBlockLength(String cipherName) {
        Assert.isTrue(containsCipher(cipherName), strings[1] + cipherName);
        
        return ((CipherEntry)ciphers.get(cipherName)).blockLength;
    }

    /**
     * Sets cipher as a first selection in cipher list.
     * @param cipherName the name of the cipher
     */
    public void setPrefferedCipher(String cipherName) {
        Assert.isTrue(containsCipher(cipherName), strings[1] + cipherName);
        
        prefferedCipher = cipherName;
    }
    public String getPrefferedCipher() {
        return prefferedCipher;
    }
    
    /**
     * Adds new key exchange algorithm.
     * @param keyExchangeName the name of the kex algorithm
     * @param keyExchangeClass the class implementing the kex class
     */      
    public void addKeyExchange(String keyExchangeName, Class keyExchangeClass) {
        Assert.notNull(keyExchangeName);
        Assert.notNull(keyExchangeClass);

        keyExchanges.put(keyExchangeName, keyExchangeClass);
        
        if (prefferedKeyExchange == null) setPrefferedKeyExchange(keyExchangeName);
    }

    /**
     * Removes key exchange algorithm.
     * @param keyExchangeName the name of the kex algorithm
     */
    public void removeKeyExchange(String keyExchangeName) {
        Assert.notNull(keyExchangeName);
        
        keyExchanges.remove(keyExchangeName);
        if (keyExchangeName.equals(prefferedKeyExchange)) prefferedKeyExchange = null;
    }
    
    /**
     * Checks if key exchange method is supported.
     * @return true if the key exchange method is supported
     */
    public boolean containsKeyExchange(String keyExchangeName) {
        Assert.notNull(keyExchangeName);
        
        return keyExchanges.containsKey(keyExchangeName);
    }
    
    /**
     * Creates new kex for the given name.
     * @param keyExchangeName the name of the kex
     * @param transport the SSH transport layer
     * @return new key exchange algorithm
     */
    public KeyExchange getKeyExchange(String keyExchangeName,
            Transport transport) throws TransportException {
        Assert.isTrue(containsKeyExchange(keyExchangeName), strings[2] + keyExchangeName);
        
        Class kexClass = (Class)keyExchanges.get(keyExchangeName);

        Class[] constructorClasses = {Transport.class};
        try {
            Constructor constructor = kexClass.getConstructor(constructorClasses);

            return (KeyExchange)constructor.newInstance(new Object[] {transport});
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }
    
    /**
     * Sets key exchange mehtod as a first selection in key exchange list.
     * @param keyExchangeName the name of the kex
     */
    public void setPrefferedKeyExchange(String keyExchangeName) {
        Assert.isTrue(containsKeyExchange(keyExchangeName), strings[2] + keyExchangeName);
        
        prefferedKeyExchange = keyExchangeName;
    }
    public String getPrefferedKeyExchange() {
        return prefferedKeyExchange;
    }

    /**
     * Adds key format.
     * @param formatName the name of the format
     * @param keyFormatClass the class implementing the format
     */
    public void addKeyFormat(String formatName, Class keyFormatClass) {
        Assert.notNull(formatName);
        Assert.notNull(keyFormatClass);
        
        keyFormats.put(formatName, keyFormatClass);
        
        if (prefferedKeyFormat == null) prefferedKeyFormat = formatName;
    }
    
    /**
     * Removes key format.
     * @param formatName the name of the format
     */
    public void removeKeyFormat(String formatName) {
        Assert.notNull(formatName);
        
        keyFormats.remove(formatName);
        if (formatName.equals(prefferedKeyFormat)) prefferedKeyFormat = null;
    }
    
    /**
     * Checks if format is supported.
     * @param formatName the name of the format
     * @return true if this format is supported
     */
    public boolean containsKeyFormat(String formatName) {
        Assert.notNull(formatName);
        
        return keyFormats.containsKey(formatName);
    }
    
    /**
     * Gets key format corresponding to the specified name.
     * @param formatName the name of the key format
     * @return the keyformat
     */
    public KeyFormat getKeyFormat(String formatName)
    	throws TransportException {
        Assert.isTrue(containsKeyFormat(formatName), strings[0] + formatName);
        
        // get key format class
        Class keyFormatClass = (Class)keyFormats.get(formatName);

        // create the key format
        try {
            return (KeyFormat)keyFormatClass.newInstance();
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }
    
    /**
     * Sets key format as a first selection in the key format list.
     * @param formatName the name of the key format
     */
    public void setPrefferedKeyFormat(String formatName) {
        Assert.isTrue(containsKeyFormat(formatName), strings[0] + formatName);
        
        prefferedKeyFormat = formatName;
    }
    public String getPrefferedFormat() {
        return prefferedKeyFormat;
    }
    
    /**
     * Adds language.
     * @param languageName the name of the language
     */
    public void addLanguage(String languageName) {
        Assert.notNull(languageName);
        
        languages.add(languageName);
        
        if (prefferedLanguage == null) setPrefferedLanguage(languageName);
    }
    
    /**
     * Removes language.
     * @param languageName the name of the language
     */
    public void removeLanguage(String languageName) {
        Assert.notNull(languageName);
        
        languages.remove(languageName);
        if (languageName.equals(prefferedLanguage)) prefferedLanguage = null;
    }
    
    /**
     * Checks if language is supported.
     * @param languageName the name of the language
     * @return true if the language is supported
     */
    public boolean containsLanguage(String languageName) {
        Assert.notNull(languageName);
        
        return languages.contains(languageName);
    }
    
    /**
     * Sets language as a first selection in language list.
     * @param languageName the name of the language
     */
    public void setPrefferedLanguage(String languageName) {
        Assert.isTrue(containsLanguage(languageName), strings[20] + languageName);
        
        prefferedLanguage = languageName;
    }
    public String getPrefferedLanguage() {
        return prefferedLanguage;
    }
    
    /**
     * Adds new SSH format and algorithm.
     * @param sshFormatName the ssh format
     * @param formatName the key format name
     */
    public void addSshKeyFormat(String sshFormatName, String formatName) {
        Assert.notNull(sshFormatName);
        Assert.notNull(formatName);
        
        sshKeyFormats.put(sshFormatName, formatName);
    }
    
    /**
     * Removes SSH format.
     * @param sshFormatName the ssh format
     */
    public void removeSshKeyFormat(String sshFormatName) {
        Assert.notNull(sshFormatName);
        
        sshKeyFormats.remove(sshFormatName);
    }
    
    /**
     * Checks if format is supported.
     * @param sshFormatName the ssh format
     * @return true if this format is supported
     */
    public boolean containsSshKeyFormat(String sshFormatName) {
        Assert.notNull(sshFormatName);
        
        boolean result = false;
        String formatName = (String)sshKeyFormats.get(sshFormatName);
        if (formatName != null) {
            result = containsKeyFormat(formatName);
            
            if (result) return true;
        }
        
        return result;
    }
    
    /**
     * Gets key format corresponding to the specified SSH format name.
     * @param sshFormatName the ssh format
     * @return the keyformat
     */
    public KeyFormat getSshKeyFormat(String sshFormatName)
    	throws TransportException {
        Assert.isTrue(containsSshKeyFormat(sshFormatName), strings[21] + sshFormatName);
        return getKeyFormat((String)sshKeyFormats.get(sshFormatName));
    }
    
    /**
     * Gets <code>SshMsgKexInit</code> corresponding to supported algorithms.
     * @return SshMsgKexInit the message created from supported algorithms
     */
    protected SshMsgKexInit createInitMessage() {
        SshMsgKexInit msgKexInit = new SshMsgKexInit();
        
        // set the name lists
        msgKexInit.setKexAlgorithms(getAllKeyExchanges());
        msgKexInit.setServerHostKeyAlgorithms(getAllKeyFormats());
        
        msgKexInit.setClientServerEncryptionAlgorithms(getAllCiphers());
        msgKexInit.setServerClientEncryptionAlgorithms(getAllCiphers());
        
        msgKexInit.setClientServerMacAlgorithms(getAllMacs());
        msgKexInit.setServerClientMacAlgorithms(getAllMacs());
        
        msgKexInit.setClientServerCompressionAlgorithms(getAllCompressions());
        msgKexInit.setServerClientCompressionAlgorithms(getAllCompressions());
        
        msgKexInit.setClientServerLnguages(getAllLanguages());
        msgKexInit.setServerClientLanguages(getAllLanguages());
        
        return msgKexInit;
    }
    
    /**
     * Gets all supported key exchange methods.
     * @return name list containing key exchange methods
     */
    public SshNameList getAllKeyExchanges() {
        String[] kexArray = (String[])keyExchanges.keySet().toArray(
                new String[keyExchanges.size()]);
                
                moveToFront(prefferedKeyExchange, kexArray);
                
                return new SshNameList(kexArray);
    }
    
    /**
     * Gets all supported key formats.
     * @return name list containing key formats
     */
    public SshNameList getAllKeyFormats() {
        String[] keyFormatArray = (String[])keyFormats.keySet().toArray(
                new String[keyFormats.size()]);
                
                moveToFront(prefferedKeyFormat, keyFormatArray);
                
                return new SshNameList(keyFormatArray);
    }
    
    /**
     * Gets all supported ciphers.
     * @return name list containing ciphers
     */
    public SshNameList getAllCiphers() {
        String[] cipherArray = (String[])ciphers.keySet().toArray(
        		new String[ciphers.size()]);
                
        moveToFront(prefferedCipher, cipherArray);
                
        return new SshNameList(cipherArray);
    }
    
    /**
     * Gets all supported MAC methods.
     * @return name list containing MACs
     */
    public SshNameList getAllMacs() {
        String[] macArray = (String[])macs.keySet().toArray(
                new String[macs.size()]);
                
                moveToFront(prefferedMac, macArray);
                
                return new SshNameList(macArray);
    }
    
    /**
     * Gets all supported compressions.
     * @return name list containing compressions
     */
    public SshNameList getAllCompressions() {
        String[] compressionArray = (String[])compressions.keySet().toArray(
                new String[compressions.size()]);
                
                moveToFront(prefferedCompression, compressionArray);
                
                return new SshNameList(compressionArray);
    }

    /**
     * Gets all supported languages.
     * @return name list containing languages
     */
    public SshNameList getAllLanguages() {
        String[] languageArray = (String[])languages.toArray(
                new String[languages.size()]);
                
                moveToFront(prefferedLanguage, languageArray);
                
                return new SshNameList(languageArray);
    }
    
    private void choosePrefferedCipher() {
        String[] cipherArray = (String[])ciphers.keySet().toArray(
        		new String[ciphers.size()]);
        
        if (cipherArray.length != 0) prefferedCipher = cipherArray[0];
        else prefferedCipher = null;
    }
    
    private void moveToFront(String firstElement, String[] elements) {
        if (elements.length == 0 || firstElement == null) return;
        
        String tmp = elements[0];
        elements[0] = firstElement;
        
        for (int i = 1; i < elements.length; i++) {
            if (firstElement.equals(elements[i])) {
                elements[i] = tmp;
                
                break;
            }
        }
    }

    /**
     * Returns the JCE provider name of the given factory.
     */
    static String providerOf(AlgorithmFactory factory) {
        return factory.provider;
    }

    /**
     * Returns the algorithms that are initialized without an IV.
     */
    static List getNoIvAlgorithms() {
        return noIvAlgorithms;
    }

    private static final String nullName = decodeXorString(toXorChars(""));
    private static final char separator = '/';
    private static final String[] strings = {
    	decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
        decodeXorString(toXorChars("")),
    };
    
    private static final List noIvAlgorithms = Arrays.asList(new String[] {decodeXorString(toXorChars(""))});
    
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();

        if (c.length == 1) c[0] ^= 59;

        return c;
    }

    private static String decodeXorString(char[] s) {
        for (int i = 0, n = s.length; i < n; i++) {
            char c = s[i];

            switch (i % 5) {
                case 0: c ^= 94; break;
                case 1: c ^= 15; break;
                case 2: c ^= 99; break;
                case 3: c ^= 68; break;
                default: c ^= 59; break;
            }

            s[i] = c;
        }


        return new String(s).intern();
    }
}
