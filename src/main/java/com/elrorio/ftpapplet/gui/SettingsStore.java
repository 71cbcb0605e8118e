/*
 * Holds one site's settings in a single map keyed by setting name, with typed accessors on top;
 * the site's name is the tree node's user object. Getters read from the map with defaults: null
 * for text, 0 for numbers and false for flags, except passive, which starts true. hasSameSettings
 * compares the maps, and store and load turn the map into prefixed property entries and back, with
 * each value tagged by its type's first letter. The node type, the read-only flag and the link
 * reference live outside the map, so they are neither compared nor stored.
 */
package com.elrorio.ftpapplet.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;

import com.elrorio.ftpapplet.SiteReference;

/**
 * One site: its connection, proxy and transfer settings. It is also a node of
 * the site tree; the node name is the user object.
 */
public class SettingsStore extends DefaultMutableTreeNode {
   static int controlFlag;

   /**
    * Holds only Strings, Integers, Longs and Booleans, which are the types the setters box and the
    * types load can rebuild.
    */
   private final Map<String, Object> values = new HashMap<String, Object>();
   /**
    * Starts as "site"; only the copy constructor changes it here.
    */
   private String nodeType = "site";
   private boolean readOnly;
   private SiteReference linkReference;

   public SettingsStore() {
      // New sites are passive unless set otherwise; isPassive is the only flag that reads true
      // before any setter runs.
      values.put("passive", Boolean.TRUE);
   }

   public SettingsStore(SettingsStore copy) {
      // Copies the name into a new node with no parent or children. The link reference is not
      // carried over, so the copy starts without one.
      super(copy.getUserObject());
      // The values are immutable Strings and boxed types, so sharing them still lets each copy
      // change independently.
      values.putAll(copy.values);
      nodeType = copy.nodeType;
      readOnly = copy.readOnly;
   }

   public String getNodeName() {
      // Expects the user object to be a String, which is how setNodeName keeps it.
      return (String) getUserObject();
   }

   public void setNodeName(String name) {
      setUserObject(name);
   }

   public String getNodeType() {
      return nodeType;
   }

   public boolean isReadOnly() {
      return readOnly;
   }

   /** Whether the other site holds the same settings (the node name aside). */
   public boolean hasSameSettings(SettingsStore other) {
      // Map equality treats a key set to false as different from an absent key. A site after
      // setZip(false) and a fresh site both read isZip() as false, yet they compare unequal.
      return values.equals(other.values);
   }

   private int number(String key) {
      Integer value = (Integer) values.get(key);
      return value == null ? 0 : value.intValue();
   }

   private long duration(String key) {
      Long value = (Long) values.get(key);
      // 0 when the key is absent; the setters box long values as Long, which this cast needs.
      return value == null ? 0L : value.longValue();
   }

   public String getHost() {
      // Text getters return null until their setter has run.
      return (String) values.get("host");
   }

   public void setHost(String host) {
      values.put("host", host);
   }

   public String getUser() {
      return (String) values.get("user");
   }

   public void setUser(String user) {
      values.put("user", user);
   }

   public String getPassword() {
      return (String) values.get("password");
   }

   public void setPassword(String password) {
      values.put("password", password);
   }

   public String getProtocol() {
      // null until set, and ClientFactory rejects a null protocol as unknown.
      return (String) values.get("protocol");
   }

   public void setProtocol(String protocol) {
      values.put("protocol", protocol);
   }

   public String getDirectory() {
      return (String) values.get("directory");
   }

   public void setDirectory(String directory) {
      values.put("directory", directory);
   }

   public String getKeyFile() {
      return (String) values.get("keyFile");
   }

   public void setKeyFile(String keyFile) {
      values.put("keyFile", keyFile);
   }

   public String getProxyAddress() {
      return (String) values.get("proxyAddress");
   }

   public void setProxyAddress(String proxyAddress) {
      values.put("proxyAddress", proxyAddress);
   }

   public String getCompressionPath() {
      return (String) values.get("compressionPath");
   }

   public void setCompressionPath(String compressionPath) {
      values.put("compressionPath", compressionPath);
   }

   public String getTransferMode() {
      return (String) values.get("transferMode");
   }

   public void setTransferMode(String transferMode) {
      values.put("transferMode", transferMode);
   }

   public String getFilters() {
      return (String) values.get("filters");
   }

   public void setFilters(String filters) {
      values.put("filters", filters);
   }

   public String getMaxSize() {
      // Kept as text, not parsed into a number.
      return (String) values.get("maxSize");
   }

   public void setMaxSize(String maxSize) {
      values.put("maxSize", maxSize);
   }

   public String getProxyType() {
      return (String) values.get("proxyType");
   }

   public void setProxyType(String proxyType) {
      values.put("proxyType", proxyType);
   }

   public String getProxyHost() {
      return (String) values.get("proxyHost");
   }

   public void setProxyHost(String proxyHost) {
      values.put("proxyHost", proxyHost);
   }

   public String getProxyUser() {
      return (String) values.get("proxyUser");
   }

   public void setProxyUser(String proxyUser) {
      values.put("proxyUser", proxyUser);
   }

   public String getProxyPassword() {
      return (String) values.get("proxyPassword");
   }

   public void setProxyPassword(String proxyPassword) {
      values.put("proxyPassword", proxyPassword);
   }

   public String getProxyAuth() {
      return (String) values.get("proxyAuth");
   }

   public void setProxyAuth(String proxyAuth) {
      values.put("proxyAuth", proxyAuth);
   }

   public String getAnonUser() {
      return (String) values.get("anonUser");
   }

   public void setAnonUser(String anonUser) {
      values.put("anonUser", anonUser);
   }

   public String getAnonPassword() {
      return (String) values.get("anonPassword");
   }

   public void setAnonPassword(String anonPassword) {
      values.put("anonPassword", anonPassword);
   }

   public String getTransferType() {
      return (String) values.get("transferType");
   }

   public void setTransferType(String transferType) {
      values.put("transferType", transferType);
   }

   public String getLocalPath() {
      return (String) values.get("localPath");
   }

   public void setLocalPath(String localPath) {
      values.put("localPath", localPath);
   }

   public String getLocalPassword() {
      return (String) values.get("localPassword");
   }

   public void setLocalPassword(String localPassword) {
      values.put("localPassword", localPassword);
   }

   public String getRemotePath() {
      return (String) values.get("remotePath");
   }

   public void setRemotePath(String remotePath) {
      values.put("remotePath", remotePath);
   }

   public String getLocalText() {
      return (String) values.get("localText");
   }

   public void setLocalText(String localText) {
      values.put("localText", localText);
   }

   public int getPort() {
      // 0 when the port has never been set.
      return number("port");
   }

   public void setPort(int port) {
      values.put("port", port);
   }

   public int getProxyPort() {
      return number("proxyPort");
   }

   public void setProxyPort(int proxyPort) {
      values.put("proxyPort", proxyPort);
   }

   public long getInterval() {
      return duration("interval");
   }

   public void setInterval(long interval) {
      // Boxed as Long, so store tags the value with L.
      values.put("interval", interval);
   }

   public long getRetryDelay() {
      return duration("retryDelay");
   }

   public void setRetryDelay(long retryDelay) {
      values.put("retryDelay", retryDelay);
   }

   public boolean isPassive() {
      // An absent or null value reads false; only the constructor's default makes passive true at
      // the start.
      return Boolean.TRUE.equals(values.get("passive"));
   }

   public void setPassive(boolean passive) {
      values.put("passive", passive);
   }

   public boolean isAdvancedOptions() {
      return Boolean.TRUE.equals(values.get("advancedOptions"));
   }

   public void setAdvancedOptions(boolean advancedOptions) {
      values.put("advancedOptions", advancedOptions);
   }

   public boolean isShowPassword() {
      return Boolean.TRUE.equals(values.get("showPassword"));
   }

   public void setShowPassword(boolean showPassword) {
      values.put("showPassword", showPassword);
   }

   public boolean isEncrypt() {
      return Boolean.TRUE.equals(values.get("encrypt"));
   }

   public void setEncrypt(boolean encrypt) {
      values.put("encrypt", encrypt);
   }

   public boolean isAutoMode() {
      return Boolean.TRUE.equals(values.get("autoMode"));
   }

   public void setAutoMode(boolean autoMode) {
      values.put("autoMode", autoMode);
   }

   public boolean isCompression() {
      return Boolean.TRUE.equals(values.get("compression"));
   }

   public void setCompression(boolean compression) {
      values.put("compression", compression);
   }

   public boolean isKeepAlive() {
      return Boolean.TRUE.equals(values.get("keepAlive"));
   }

   public void setKeepAlive(boolean keepAlive) {
      values.put("keepAlive", keepAlive);
   }

   public boolean isFilterEnabled() {
      return Boolean.TRUE.equals(values.get("filterEnabled"));
   }

   public void setFilterEnabled(boolean filterEnabled) {
      values.put("filterEnabled", filterEnabled);
   }

   public boolean isProxyEnabled() {
      return Boolean.TRUE.equals(values.get("proxyEnabled"));
   }

   public void setProxyEnabled(boolean proxyEnabled) {
      values.put("proxyEnabled", proxyEnabled);
   }

   public boolean isAnonEnabled() {
      return Boolean.TRUE.equals(values.get("anonEnabled"));
   }

   public void setAnonEnabled(boolean anonEnabled) {
      values.put("anonEnabled", anonEnabled);
   }

   public boolean isCustom() {
      return Boolean.TRUE.equals(values.get("custom"));
   }

   public void setCustom(boolean custom) {
      values.put("custom", custom);
   }

   public boolean isAnonymous() {
      return Boolean.TRUE.equals(values.get("anonymous"));
   }

   public void setAnonymous(boolean anonymous) {
      values.put("anonymous", anonymous);
   }

   public boolean isTls() {
      // When both tls and ssl are true, ClientFactory chooses TLS.
      return Boolean.TRUE.equals(values.get("tls"));
   }

   public void setTls(boolean tls) {
      values.put("tls", tls);
   }

   public boolean isSsl() {
      return Boolean.TRUE.equals(values.get("ssl"));
   }

   public void setSsl(boolean ssl) {
      values.put("ssl", ssl);
   }

   public boolean isZip() {
      return Boolean.TRUE.equals(values.get("zip"));
   }

   public void setZip(boolean zip) {
      values.put("zip", zip);
   }

   public boolean isLocalEnabled() {
      return Boolean.TRUE.equals(values.get("localEnabled"));
   }

   public void setLocalEnabled(boolean localEnabled) {
      values.put("localEnabled", localEnabled);
   }

   public boolean isRemember() {
      return Boolean.TRUE.equals(values.get("remember"));
   }

   public void setRemember(boolean remember) {
      values.put("remember", remember);
   }

   public boolean isLocalTextEnabled() {
      return Boolean.TRUE.equals(values.get("localTextEnabled"));
   }

   public void setLocalTextEnabled(boolean localTextEnabled) {
      values.put("localTextEnabled", localTextEnabled);
   }

   /**
    * These setters have no getters here, but they still add to the map, so their values take part
    * in hasSameSettings and store.
    */
   public void setAnonOptionsAvailable(boolean anonOptionsAvailable) {
      values.put("anonOptionsAvailable", anonOptionsAvailable);
   }

   public void setDefaultChannelMode(boolean defaultChannelMode) {
      values.put("defaultChannelMode", defaultChannelMode);
   }

   public void setAlternateChannelMode(boolean alternateChannelMode) {
      values.put("alternateChannelMode", alternateChannelMode);
   }

   public void setAlternateDataMode(boolean alternateDataMode) {
      values.put("alternateDataMode", alternateDataMode);
   }

   public void setHasLocalPath(boolean hasLocalPath) {
      values.put("hasLocalPath", hasLocalPath);
   }

   public void setHasRemotePath(boolean hasRemotePath) {
      values.put("hasRemotePath", hasRemotePath);
   }

   /** The key that links the site to the others on the same server. */
   public void setLinkKey(String linkKey) {
      // Kept in the map, so unlike the link reference it is saved and compared.
      values.put("linkKey", linkKey);
   }

   public String getLinkName() {
      return (String) values.get("linkName");
   }

   public void setLinkName(String linkName) {
      values.put("linkName", linkName);
   }

   public SiteReference getLinkReference() {
      return linkReference;
   }

   public void setLinkReference(SiteReference linkReference) {
      // Held in a field outside the map, so store, load and hasSameSettings all ignore it.
      this.linkReference = linkReference;
   }

   /** Writes the settings into the properties: each name behind the prefix, each value behind its type's letter. */
   void store(Properties properties, String prefix) {
      // Each entry becomes the prefix plus its key, with a value made of the first letter of the
      // value's simple class name plus its text. With prefix "s1." a port of 21 gives s1.port=I21,
      // passive gives s1.passive=Btrue, a host "example" gives s1.host=Sexample, and an interval
      // of 30 gives s1.interval=L30.
      for (Map.Entry<String, Object> entry : values.entrySet()) {
         Object value = entry.getValue();
         // Null values, as left by setHost(null), are not written, so after load the key is absent
         // rather than null.
         if (value != null) {
            properties.setProperty(prefix + entry.getKey(), value.getClass().getSimpleName().charAt(0) + value.toString());
         }
      }
   }

   /** Reads the settings that {@link #store} wrote with that prefix. */
   void load(Properties properties, String prefix) {
      // Picks up every property whose name starts with the prefix, so a prefix "s1" would also
      // take the entries of "s10".
      for (String name : properties.stringPropertyNames()) {
         if (name.startsWith(prefix)) {
            String text = properties.getProperty(name);
            // Drops the type letter; store always writes at least that one letter.
            String value = text.substring(1);
            // S and any other letter keep the text as a String.
            Object parsed = value;
            if (text.charAt(0) == 'I') {
               // Malformed digits throw NumberFormatException and stop the load part way, with the
               // earlier keys already put.
               parsed = Integer.valueOf(value);
            } else if (text.charAt(0) == 'L') {
               parsed = Long.valueOf(value);
            } else if (text.charAt(0) == 'B') {
               // Boolean.valueOf is true only for "true" in any case, so Btrue gives true and any
               // other text gives false.
               parsed = Boolean.valueOf(value);
            }
            // Keys already in the map but missing from the properties are kept, such as the
            // default passive, so load merges rather than replaces.
            values.put(name.substring(prefix.length()), parsed);
         }
      }
   }
}
