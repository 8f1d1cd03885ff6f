/*
 * Declares an empty abstract class; nothing here adds fields or behavior.
 */
package com.lanlabex.powerbass;

public abstract class AbstractStub {}
