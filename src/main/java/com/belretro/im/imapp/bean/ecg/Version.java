/*
 * Serializable marker type that declares no fields or methods of its own.
 */
package com.belretro.im.imapp.bean.ecg;

import java.io.Serializable;

public class Version implements Serializable {
}
