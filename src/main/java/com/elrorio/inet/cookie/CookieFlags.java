/*
 * A plain holder of ten independent boolean flags, each with its own getter and setter and no
 * logic linking them.
 */
package com.elrorio.inet.cookie;

/**
 * The ten flags of a cookie, each written by the codec as its lower-case
 * letter.
 */
public class CookieFlags {

    /**
     * Every flag starts false, so a new object has none set.
     */
    private boolean flagA;
    private boolean flagC;
    private boolean flagD;
    private boolean flagE;
    private boolean flagF;
    private boolean flagL;
    private boolean flagM;
    private boolean flagP;
    private boolean flagR;
    private boolean flagW;

    public boolean isFlagA() {
        return flagA;
    }

    /**
     * Each setter changes one flag only, so all 1024 combinations of the ten flags can be held.
     */
    public void setFlagA(boolean flag) {
        this.flagA = flag;
    }

    public boolean isFlagC() {
        return flagC;
    }

    public void setFlagC(boolean flag) {
        this.flagC = flag;
    }

    public boolean isFlagD() {
        return flagD;
    }

    public void setFlagD(boolean flag) {
        this.flagD = flag;
    }

    public boolean isFlagE() {
        return flagE;
    }

    public void setFlagE(boolean flag) {
        this.flagE = flag;
    }

    public boolean isFlagF() {
        return flagF;
    }

    public void setFlagF(boolean flag) {
        this.flagF = flag;
    }

    public boolean isFlagL() {
        return flagL;
    }

    public void setFlagL(boolean flag) {
        this.flagL = flag;
    }

    public boolean isFlagM() {
        return flagM;
    }

    public void setFlagM(boolean flag) {
        this.flagM = flag;
    }

    public boolean isFlagP() {
        return flagP;
    }

    public void setFlagP(boolean flag) {
        this.flagP = flag;
    }

    public boolean isFlagR() {
        return flagR;
    }

    public void setFlagR(boolean flag) {
        this.flagR = flag;
    }

    public boolean isFlagW() {
        return flagW;
    }

    public void setFlagW(boolean flag) {
        this.flagW = flag;
    }
}
