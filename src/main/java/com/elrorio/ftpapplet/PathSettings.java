/*
 * Holds the path separator, a mutable static defaulting to forward slash.
 */
package com.elrorio.ftpapplet;

public class PathSettings {

    public static String separator = "/";
}
