/*
 * Stand-in for a notification-click result of the XG push SDK (com.tencent.android.tpush), which
 * no registry serves. The tree only hands it on, so it has no members.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
