/*
 * An empty public class with no fields, constructors beyond the default, or methods.
 */
package com.lenovo.safe.cengine;

public class DetailInfo {
}
