/*
 * Declares an empty abstract class; it holds no state and defines no methods.
 */
package com.lanlabex.powerbass;

public abstract class AbstractHolder {}
