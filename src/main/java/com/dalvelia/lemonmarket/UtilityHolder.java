/*
 * Public final class that declares no fields or methods.
 */
package com.dalvelia.lemonmarket;

public final class UtilityHolder {

}
