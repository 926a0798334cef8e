// Stand-in for the IM SDK (NIM UIKit), in memory, no server: what a chat screen adds to its input panel.
package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionCustomization implements Serializable {
    /** Shown after the built-in image and video actions. */
    public ArrayList<BaseAction> actions;
}
