/*
 * Declares a class with no fields or methods of its own.
 */
package com.obtanix.trade.wiget;

public class AutoRadiogroup{

}
