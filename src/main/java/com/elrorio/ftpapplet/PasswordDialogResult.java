/*
 * An immutable value holding whether the password dialog was confirmed and the text entered; both
 * are set once in the constructor, and there are no setters.
 */
package com.elrorio.ftpapplet;

/** What the password dialog was closed with: confirmed or not, and the password typed. */
public class PasswordDialogResult {

    private boolean confirmed;
    private String value;

    public PasswordDialogResult(boolean confirmed, String value) {
        this.confirmed = confirmed;
        this.value = value;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getValue() {
        return value;
    }
}
