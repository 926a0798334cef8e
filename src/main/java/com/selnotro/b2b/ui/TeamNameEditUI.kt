/*
 * Renames a chat team. The caller passes the team id in "ID" and the current name in "TITLE",
 * which fills the text field. The finish action sends the id as tid and the text as tname to
 * messageUpdateTeam; on success it sets RESULT_OK and closes, which is the result TeamDetailsUI
 * waits for before it reloads the team.
 */
package com.selnotro.b2b.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.base.library.bean.BaseBean
import com.base.library.isEmpty
import com.base.library.showErrorToast
import com.base.library.utils.JsonUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.http.HttpConfig

class TeamNameEditUI : MallFullActionbarUI() {

    private lateinit var id: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_team_name_edit)
        setNightStatus()
        id = intent.getStringExtra("ID")
        titleHelper.showBack(true, icon = 0)
        titleHelper.showTitle(true, R.string.mall_ui_team_details_name)
        titleHelper.showRightText(true, R.string.finish)
        titleHelper.showActionBarLine(true)

        findViewById<EditText>(R.id.etTeamName).setText(intent.getStringExtra("TITLE"))
    }

    override fun rightClick(v: View) {
        // An empty field sends nothing.
        if (findViewById<EditText>(R.id.etTeamName).isEmpty()) return

        HttpConfig.createJsonParams().run {
            addProperty("tid", id)
            addProperty("tname", findViewById<EditText>(R.id.etTeamName).text.toString())
            dialogJsonHttp(true, HttpConfig.messageUpdateTeam(this), this, { isSucceed, json ->
                val bean = JsonUtil.getBean(json, BaseBean::class.java)
                if (isSucceed && bean != null && bean.httpCheck()) {
                    // The result is set before finish so the calling screen receives RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    // On failure the screen stays open with the text kept, so the user can try
                    // again.
                    showErrorToast(json, bean)
                }
            })
        }

    }
}
