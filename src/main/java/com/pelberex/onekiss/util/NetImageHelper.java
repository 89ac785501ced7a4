package com.pelberex.onekiss.util;

/**
 * Declares an empty class with no fields or methods.
 */
public class NetImageHelper {
}
