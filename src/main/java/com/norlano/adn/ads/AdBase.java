/*
 * Declares an empty abstract base type with no members or behavior of its own.
 */
package com.norlano.adn.ads;

public abstract class AdBase {
}
