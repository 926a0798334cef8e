// Stand-in for the IM SDK (NIM base SDK), in memory, no server: start options (the stand-in needs none).
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String appKey;
}
