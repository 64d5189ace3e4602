/*
 * Holds one saved connection profile as plain mutable fields, each read and written through a
 * getter and setter that do no checks. The two phone numbers start as empty strings. The name and
 * password stay null until they are set. ConnectionProfileList fills these fields from stored JSON
 * and writes them back, and the profile editor copies them one field at a time.
 */
package com.sf.m3;

public class ConnectionProfile {
    protected String profileName;
    protected String password;
    protected String PhoneNumber = "";

    /**
     * Each index is a position in one of the profile editor's fixed spinner lists, so 0 means that
     * list's first entry.
     */
    protected int panelModelIndex;
    protected int operatorIndex;
    protected int helpTextIndex;
    protected String helpPhone = "";
    protected int colorIndex;
    protected int camaraIndex;

    public String getProfileName() { return profileName; }
    public void setProfileName(String s) {profileName = s;}

    public String getPassword() { return password; }
    public void setPassword(String s) {password = s;}

    public String getPhoneNumber() { return PhoneNumber; }
    public void setPhoneNumber(String s) {PhoneNumber = s; }

    public int getPanelModelIndex() {return panelModelIndex;}
    public void setPanelModelIndex(int panelModelIndex) {this.panelModelIndex = panelModelIndex;}

    public int getOperatorIndex() {return operatorIndex;}
    public void setOperatorIndex(int operatorIndex) {this.operatorIndex = operatorIndex;}

    public int getHelpTextIndex() {return helpTextIndex; }
    public void setHelpTextIndex(int helpTextIndex) {this.helpTextIndex = helpTextIndex; }

    public String getHelpPhone() {return helpPhone; }
    public void setHelpPhone(String helpPhone) {this.helpPhone = helpPhone; }

    public int getColorIndex() { return colorIndex; }
    public void setColorIndex(int colorIndex) { this.colorIndex = colorIndex; }

    public void setCamaraIndex(int camaraIndex) { this.camaraIndex = camaraIndex; }

    public int getCamaraIndex() { return camaraIndex; }

}
