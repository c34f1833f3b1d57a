/*
 * Empty class with no fields or methods.
 */
package com.belretro.im.imapp.ui.chatting.model;

public class ContactStorageLogic {

}
