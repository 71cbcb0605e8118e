/*
 * A package-private interface with no members, usable only as a type tag.
 */
package com.elrorio.ftpapplet;

interface Marker {
}
