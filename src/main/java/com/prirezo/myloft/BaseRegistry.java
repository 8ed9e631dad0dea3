/*
 * Declares an empty abstract base type with no members of its own.
 */
package com.prirezo.myloft;

public abstract class BaseRegistry {
}
