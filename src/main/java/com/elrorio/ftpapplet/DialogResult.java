/*
 * The answers a question dialog can report to its caller.
 */
package com.elrorio.ftpapplet;

/** The answer of a question dialog. */
public enum DialogResult {
    DEFAULT, OK, CANCEL
}
