/*
 * Holds the settings an SSH transport is built from: logging level and stream, whether MAC and
 * server key signature checks run, the four fields of the version identification, the algorithm
 * factory and the host key verifier. Both constructors fill in the same defaults and differ only
 * in how the AlgorithmFactory is made. createLogger and createProtocolVersion build fresh objects
 * from whatever values are stored when they are called, so setters must run before them to take
 * effect. The default version strings come from a static table that is filled before any
 * constructor runs.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Assert;
import com.elrorio.util.LogLevel;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TransportConfiguration {
    private LogLevel loggerLevel;
    private PrintStream loggerStream;
    private boolean checkMac;
    private boolean checkServerKeySignature;
    private String banner;
    private String protocolVersion;
    private String softVersion;
    private String comments;
    /**
     * Wrapped in Collections.synchronizedMap so single get and put calls are serialized; callers
     * only ever see copies through getKeys.
     */
    private final Map keys;
    private AlgorithmFactory algorithmFactory;
    private HostKeyVerifier hostKeyVerifier;

    /**
     * Defaults: both checks on, logging to System.out at LogLevel.DEFAULT, a NullHostKeyVerifier
     * until setHostKeyVerifier replaces it, and an AlgorithmFactory built with its no-argument
     * constructor.
     */
    public TransportConfiguration() {
        loggerLevel = LogLevel.DEFAULT;
        loggerStream = System.out;
        checkMac = true;
        checkServerKeySignature = true;
        banner = "";
        protocolVersion = decodedStrings[0];
        softVersion = decodedStrings[1];
        comments = "";
        keys = Collections.synchronizedMap(new HashMap());
        algorithmFactory = null;
        hostKeyVerifier = new NullHostKeyVerifier();
        algorithmFactory = new AlgorithmFactory();
    }

    /**
     * Same defaults as the no-argument constructor, except that cipher, javaCipherAlgorithm and
     * keyLength are passed unchanged to the AlgorithmFactory.
     */
    public TransportConfiguration(String cipher, String javaCipherAlgorithm, int keyLength) {
        loggerLevel = LogLevel.DEFAULT;
        loggerStream = System.out;
        checkMac = true;
        checkServerKeySignature = true;
        this.banner = "";
        this.protocolVersion = decodedStrings[0];
        softVersion = decodedStrings[1];
        comments = "";
        keys = Collections.synchronizedMap(new HashMap());
        algorithmFactory = null;
        hostKeyVerifier = new NullHostKeyVerifier();
        algorithmFactory = new AlgorithmFactory(cipher, javaCipherAlgorithm, keyLength);
    }

    public LogLevel getLoggerLevel() {
        return loggerLevel;
    }

    /**
     * Guarded by Assert.notNull, unlike the string setters below, which store any value including
     * null.
     */
    public void setLoggerLevel(LogLevel loggerLevel) {
        Assert.notNull(loggerLevel);
        this.loggerLevel = loggerLevel;
    }

    public PrintStream getLoggerStream() {
        return loggerStream;
    }

    public void setLoggerStream(PrintStream loggerStream) {
        Assert.notNull(loggerStream);
        this.loggerStream = loggerStream;
    }

    /**
     * Each call makes a new Logger from the current level and stream, so later setter calls do not
     * reach loggers already handed out.
     */
    public Logger createLogger() {
        return new Logger(loggerLevel, loggerStream);
    }

    public boolean checkMac() {
        return checkMac;
    }

    public void checkMac(boolean checkMac) {
        this.checkMac = checkMac;
    }

    public boolean checkServerKeySignature() {
        return checkServerKeySignature;
    }

    public void checkServerKeySignature(boolean checkServerKeySignature) {
        this.checkServerKeySignature = checkServerKeySignature;
    }

    public String getBanner() {
        return banner;
    }

    /**
     * No null check here; createProtocolVersion passes whatever is stored straight to
     * ProtocolVersion.
     */
    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Builds a new ProtocolVersion on each call from the banner, protocol version, software
     * version and comments as they stand now.
     */
    public ProtocolVersion createProtocolVersion() {
        return new ProtocolVersion(banner, protocolVersion, softVersion, comments);
    }

    /**
     * Returns a new HashMap holding the current entries, so a caller's put or remove on the result
     * leaves the stored map unchanged.
     */
    public Map getKeys() {
        return new HashMap(keys);
    }

    public AlgorithmFactory getAlgorithmFactory() {
        return algorithmFactory;
    }

    public void setAlgorithmFactory(AlgorithmFactory algorithmFactory) {
        Assert.notNull(algorithmFactory);
        this.algorithmFactory = algorithmFactory;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Assert.notNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    /**
     * Index 0 is the default protocol version and index 1 the default software version, both read
     * by the constructors.
     */
    private static final String decodedStrings[];

    static {
        // Each character is XORed with a key picked by its position modulo 5 (3, 60, 79, 24, then
        // 9), and the result is interned.
        String s[] = new String[2];
        char ac[] = "".toCharArray();
        int j = ac.length;
        for (int i = 0; j > i; i++) {
            char ch = ac[i];
            int byte0;
            switch (i % 5) {
            case 0:
                byte0 = 3;
                break;

            case 1:
                byte0 = 60;
                break;

            case 2:
                byte0 = 79;
                break;

            case 3:
                byte0 = 24;
                break;

            default:
                byte0 = 9;
                break;
            }
            ac[i] = (char)(ch ^ byte0);
        }

        s[0] = new String(ac);
        s[0] = s[0].intern();
        // The second string goes through the same five-key cycle and becomes the software version
        // default.
        char ac1[] = "".toCharArray();
        int l = ac1.length;
        for (int k = 0; l > k; k++) {
            char ch1 = ac1[k];
            int i1;
            switch (k % 5) {
            case 0:
                i1 = 3;
                break;

            case 1:
                i1 = 60;
                break;

            case 2:
                i1 = 79;
                break;

            case 3:
                i1 = 24;
                break;

            default:
                i1 = 9;
                break;
            }
            ac1[k] = (char)(ch1 ^ i1);
        }

        s[1] = new String(ac1);
        s[1] = s[1].intern();
        decodedStrings = s;
    }

}
