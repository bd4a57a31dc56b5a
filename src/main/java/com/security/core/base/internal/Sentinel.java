/*
 * Empty final class with no members or behavior.
 */
package com.security.core.base.internal;

public final class Sentinel {
}
