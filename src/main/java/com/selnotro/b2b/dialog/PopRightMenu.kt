/*
 * Shows a popup menu with five buttons and reports a tap on any of them through onclick as the
 * matching Menu value. The init block inflates pop_mall_right_menu, sizes the popup to its
 * content, makes it focusable with a transparent background, and wires one click listener per
 * button. Tapping a button does not dismiss the popup here, so the onclick owner decides whether
 * to close it. A touch listener on the content view dismisses the popup when a finger lifts
 * outside the content's bounds.
 */
package com.selnotro.b2b.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.selnotro.b2b.R

class PopRightMenu(context: Activity, val onclick: (Menu) -> Unit) : PopupWindow(context) {
    /**
     * Each constant is sent by exactly one button wired below, so a new entry needs its own view
     * id in the layout and its own listener.
     */
    enum class Menu {
        GroupChat, AddFriend, EditEmail, Contacts,UpgradeEmail
    }

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_mall_right_menu, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable lets the popup take key input, so the Back key can close it.
        isFocusable = true
        setBackgroundDrawable(context.resources.getDrawable(android.R.color.transparent))
        // INPUT_METHOD_NEEDED lets the popup interact with the soft keyboard while it is shown.
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED

        contentView.findViewById<View>(R.id.btnGroupChat).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                onclick.invoke(Menu.GroupChat)
            }
        })

        contentView.findViewById<View>(R.id.btnAddFriend).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                onclick.invoke(Menu.AddFriend)
            }
        })

        contentView.findViewById<View>(R.id.btnEditEmail).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onclick.invoke(Menu.EditEmail)
            }
        })

        contentView.findViewById<View>(R.id.btnContacts).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onclick.invoke(Menu.Contacts)
            }
        })

        contentView.findViewById<View>(R.id.btnUpgradeEmail).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onclick.invoke(Menu.UpgradeEmail)
            }
        })

        // Dismiss when the touch is released outside the menu content
        contentView.setOnTouchListener(object :View.OnTouchListener{
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                val x = event.x.toInt()
                val y = event.y.toInt()
                // Only the release counts. For example, with content bounds 0..300 by 0..400, an
                // up event at x = 320 dismisses the popup and one at x = 150, y = 200 does not.
                if (event.action == MotionEvent.ACTION_UP) {
                    if (x < contentView.left || x > contentView.right || y < contentView.top || y > contentView.bottom) {
                        dismiss()
                    }
                }
                // Returning true consumes every event, including ACTION_DOWN, which is what lets
                // the later ACTION_UP reach this listener.
                return true
            }
        })
    }

}
