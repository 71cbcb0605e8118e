/*
 * A mutable holder for one cookie and its attributes, filled through setters and read through
 * getters. Only the name is fixed at construction. Every other field stays null until it is set,
 * so null means the attribute was not given. Attributes without a field of their own go into an
 * ordered map.
 */
package com.elrorio.inet.cookie;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named cookie with its attributes, as {@link CookieCodec} writes and reads it.
 */
public class SetCookie {

    /**
     * The only field without a setter; it is fixed for the cookie's life.
     */
    private final String name;
    /**
     * A Long rather than a long, so that an absent Max-Age (null) is told apart from zero.
     */
    private Long maxAge;
    private Date expires;
    private Date lastAccessed;
    private CookiePair pair;
    private String comment;
    private CookieFlags flags;
    private String domain;
    private String path;
    private String port;
    /**
     * A LinkedHashMap keeps the order in which names were first put. Setting an existing name
     * again replaces its value but keeps its place.
     */
    private final Map attributes = new LinkedHashMap();

    public SetCookie(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Long getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(Long maxAge) {
        this.maxAge = maxAge;
    }

    public Date getExpires() {
        return expires;
    }

    public void setExpires(Date expires) {
        this.expires = expires;
    }

    public Date getLastAccessed() {
        return lastAccessed;
    }

    public void setLastAccessed(Date lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    public CookiePair getPair() {
        return pair;
    }

    public void setPair(CookiePair pair) {
        this.pair = pair;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public CookieFlags getFlags() {
        return flags;
    }

    public void setFlags(CookieFlags flags) {
        this.flags = flags;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * Returns the other attributes, by name, in the order they were set.
     */
    public Map getAttributes() {
        // Returns the live map, not a copy, so changes made through it change this cookie.
        return attributes;
    }

    public void setAttribute(String name, String value) {
        // Names are used exactly as given, so names that differ only in case are kept as separate
        // entries.
        attributes.put(name, value);
    }
}
