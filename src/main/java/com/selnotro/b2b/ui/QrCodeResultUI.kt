/*
 * Handles a scanned QR code string. It tries DES decryption with a fixed key and expects plain
 * text of the form "type,uuid". Type "10" opens UserDetailsUI and "20" opens StoreDetailsUI, each
 * time closing this screen. Text that fails to decrypt, has no comma or carries another type is
 * shown unchanged in tvResult. start launches the screen with the scanned text.
 */
package com.selnotro.b2b.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.base.library.encryption.symmetric.DESUtil
import com.selnotro.b2b.R
import javax.crypto.Cipher

class QrCodeResultUI : MallFullActionbarUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_qrcode_result)
        setDayStatus()
        titleHelper.showBack(true,0)

        val result = intent.getStringExtra("result")
        //固定秘钥

        val deResult = DESUtil.des(result, "CHANGEME",Cipher.DECRYPT_MODE)
        if(deResult == null){
            findViewById<TextView>(R.id.tvResult).text = result
            return
        }
        // Only the first comma splits the text; for example, "10,ab,c" gives type "10" and uuid
        // "ab,c".
        val index = deResult.indexOf(",")
        if(index == -1){
            findViewById<TextView>(R.id.tvResult).text = result
            return
        }
        val type = deResult.substring(0,index)
        val uuid = deResult.substring(index+1,deResult.length)

        when(type){
            "10" -> {
                //用户
                UserDetailsUI.start(this,uuid)
                // Finishing here means Back from the details screen skips this result screen.
                finish()
            }
            "20" -> {
                //商家
                StoreDetailsUI.start(this,uuid)
                finish()
            }
            else -> findViewById<TextView>(R.id.tvResult).text = result
        }

    }

    companion object {

        /**
         * The text travels under the "result" extra, which onCreate reads back.
         */
        fun start(context : Context ,result: String){
            val intent = Intent(context, QrCodeResultUI::class.java)
            intent.putExtra("result",result)
            context.startActivity(intent)
        }
    }

}
