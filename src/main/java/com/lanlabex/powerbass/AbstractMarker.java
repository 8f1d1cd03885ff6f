/*
 * Declares an empty abstract class with no members of its own.
 */
package com.lanlabex.powerbass;

public abstract class AbstractMarker {}
