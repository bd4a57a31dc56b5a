/*
 * Stand-in for the vendor security SDK's update record (the SDK and its update server can't be had
 * here). The app only names it as a list's element type.
 */
package com.tencent.tmsecure.module.update;

public final class UpdateInfo {
}
