/*
 * Declares no members, so implementing it adds no behaviour.
 */
package com.lenovo.safecenter.MainTab;

public abstract interface FeedbackRecordMarker
{
}
