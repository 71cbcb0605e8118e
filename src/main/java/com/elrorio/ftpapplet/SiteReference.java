package com.elrorio.ftpapplet;

/**
 * What the sites that share a link key (the same server) are linked to; a site saved with a new key starts
 * without one.
 */
public class SiteReference {
}
