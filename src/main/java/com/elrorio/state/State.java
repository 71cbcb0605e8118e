package com.elrorio.state;

/**
 * The life-cycle states of a {@link Service}.
 */
public enum State {
    STOPPED, RUNNING, DISPOSED
}
