/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.lanlabex.powerbass;

public abstract class AbstractBase {}
