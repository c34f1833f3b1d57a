package com.belretro.im.imapp.bean;

/**
 * Base of the server's record beans: the record id.
 */
public class Entity {
    protected String id;
}
