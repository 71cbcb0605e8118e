/*
 * Callback interface whose single method receives the HostComponent on selection.
 */
package com.elrorio.ftpapplet;

import java.util.EventListener;

public interface SelectionListener
    extends EventListener {
            
    void selected(HostComponent host);
}
