/*
 * Declares a JFrame subclass that adds no fields or behaviour of its own.
 */
package com.elrorio.ftpapplet;

import javax.swing.JFrame;

public class BaseFrame extends JFrame {
}
