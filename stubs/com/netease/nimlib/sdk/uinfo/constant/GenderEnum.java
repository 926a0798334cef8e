// Stand-in for the IM SDK (NIM base SDK), in memory, no server: a user's gender.
package com.netease.nimlib.sdk.uinfo.constant;

public enum GenderEnum {
    UNKNOWN, MALE, FEMALE
}
