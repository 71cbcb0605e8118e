/*
 * Single-method contract that lets listeners run any menu item or button the same way.
 */
package com.elrorio.ftpapplet;

/**
 * A control that carries out one command when the user picks it.
 */
public interface Command {

    void execute();
}
