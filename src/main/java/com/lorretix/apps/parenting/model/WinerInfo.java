/*
 * Three public string fields with no defaults, so each starts null.
 */
package com.lorretix.apps.parenting.model;

public class WinerInfo {
    public String submit;
    public String tried;
    public String isWin;
}
