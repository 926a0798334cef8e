// Stand-in for the IM SDK (NIM base SDK), in memory, no server: the result codes this stand-in answers with.
package com.netease.nimlib.sdk;

public final class ResponseCode {
    public static final int RES_SUCCESS = 200;
    /** account or token missing */
    public static final int RES_EUIDPASS = 302;
    /** not logged in */
    public static final int RES_EUNAUTHORIZED = 401;
    /** no such team or member */
    public static final int RES_ENONEXIST = 404;
    /** bad parameter */
    public static final int RES_EPARAM = 414;
    /** not a member of the team */
    public static final int RES_ETEAM_NOT_MEMBER = 802;
    public static final int RES_EXCEPTION = 1000;

    private ResponseCode() {
    }
}
