/*
 * Empty final class that declares no members.
 */
package com.torteren.call;

public final class Placeholder
{
}
