// Stand-in for JPush's tag/alias operation result (cn.jpush.android.api, not served here). The app reads
// no member of it.
package cn.jpush.android.api;

public class JPushMessage {
}
