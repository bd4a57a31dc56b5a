/*
 * Declares no methods, so a type implements it only as a tag.
 */
package com.lenovo.feedback2.agent;

public interface FeedBackMarker {
}
