package com.lorretix.apps.parenting.model;

/**
 * An entry of LorretixApplication's week lists.
 */
public class Knowledge extends Base {
}
