package com.elrorio.ftpapplet;

/** A component the client's panes are built in (the applet). */
public interface HostComponent {
}
