/*
 * Shows the user's addresses in a pull-to-refresh list. It works in one of two modes, chosen by
 * the optional "EVENT" extra. Without the extra, tapping a row opens AddressEditUI to edit it;
 * with it, the tapped address is written into the event, posted on the EventBus and the screen
 * closes. The list is fetched once on open, and again on each pull or when an add or edit screen
 * returns RESULT_OK. Rows swipe open to a delete button, which asks for confirmation, sends a
 * delete request and removes the row only if the request succeeds.
 */
package com.selnotro.b2b.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.dialog.MessageDialog
import com.base.library.showErrorToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.b2b.R
import com.selnotro.b2b.adapter.AddressAdapter
import com.selnotro.b2b.bean.AddressBean
import com.selnotro.b2b.event.AddressEvent
import com.selnotro.b2b.http.HttpConfig
import com.yanzhenjie.recyclerview.swipe.SwipeMenu
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import org.greenrobot.eventbus.EventBus

class AddressListUI : MallFullActionbarUI() {

    private lateinit var adapter: AddressAdapter;
    /**
     * Non-null only when the caller passed an AddressEvent under "EVENT"; this switches a row tap
     * from edit mode to pick mode.
     */
    private var event: AddressEvent? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_mall_address_list);
        setNightStatus();

        // The content stays hidden until loadAddress gets its first successful response and makes
        // it visible.
        findViewById<LinearLayout>(R.id.contentLayout).visibility = View.GONE;
        this.titleHelper.showBack(true, 0);
        this.titleHelper.showTitle(true, R.string.mall_address);
        this.titleHelper.showActionBarLine(false);
        event = intent.getSerializableExtra("EVENT") as AddressEvent?;

        findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(true, false);
        findViewById<PullRecyclerView>(R.id.pullView).setPullListener(object: PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                // The isRefresh and page arguments are ignored, so every pull reloads the whole
                // list and there is no paging.
                loadAddress(true);
            }
        });

        val linearLayoutManager = LinearLayoutManager(this);
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = linearLayoutManager;
        var emptyView: View = LayoutInflater.from(this).inflate(R.layout.layout_empty, findViewById<PullRecyclerView>(R.id.pullView), false);
        emptyView.findViewById<TextView>(R.id.tvMessage).setText(R.string.mall_ui_address_empty);
        // swipeCreator is declared further down, but as a property initializer it is already built
        // by the time onCreate runs.
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.setSwipeMenuCreator(swipeCreator);
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.setSwipeMenuItemClickListener(object : SwipeMenuItemClickListener{
            override fun onItemClick(bridge: SwipeMenuBridge?) {
                var dialog = MessageDialog(this@AddressListUI);
                var message = this@AddressListUI.getString(R.string.mall_delete_confrim);
                // Nothing is deleted until the user confirms. The menu is closed first, and the
                // position read from the bridge at confirm time is passed to delete.
                dialog.setMessage(message).setConfirmClick(
                    View.OnClickListener {
                        bridge!!.closeMenu();
                        delete(bridge.adapterPosition);
                    }
                ).show();
            }
        });
        adapter = AddressAdapter(this, { bean: AddressBean.Address ->
            if(event == null) {
                var intent = Intent(this, AddressEditUI::class.java);
                intent.putExtra("BEAN", bean);
                // Request code 1 is shared with the add button, so onActivityResult treats a
                // finished add and a finished edit the same way.
                startActivityForResult(intent, 1);
            }else{
                // In pick mode the caller's own event instance carries the chosen address back
                // before this screen finishes.
                event!!.address = bean;
                EventBus.getDefault().post(event);
                finish();
            }
        });
        findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter, emptyView);

        findViewById<TextView>(R.id.btnAdd).setOnClickListener {
            var intent = Intent(this, AddressEditUI::class.java);
            startActivityForResult(intent, 1);
        };
        loadAddress(false);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // Instead of calling loadAddress directly, this starts the pull view's refresh, so the
        // reload goes through the same path as a manual pull.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            findViewById<PullRecyclerView>(R.id.pullView).pullRefreshing(true);
        }
    }

    /**
     * isPull is true when the call comes from the pull gesture: the request goes through jsonHttp
     * and the pull view is told it finished or failed. False is the initial load, sent through
     * dialogJsonHttp with no pull state to settle.
     */
    private fun loadAddress(isPull: Boolean){
        val resultCallback: ((Boolean, String)->Unit) = fun(success: Boolean, resultString: String){
            var bean = JsonUtil.getBean(resultString, AddressBean::class.java);
            // Success needs three things: the request succeeded, the body parsed as AddressBean,
            // and httpCheck passed. Anything else shows an error toast built from the raw string
            // and the bean, which may be null.
            if(success && bean != null && bean.httpCheck()){
                if(isPull) {
                    findViewById<PullRecyclerView>(R.id.pullView).loadFinish(true, false);
                }
                // The server's list goes to the adapter through resetNotify, and only after that
                // is the content made visible.
                adapter.resetNotify(bean.data);
                findViewById<LinearLayout>(R.id.contentLayout).visibility = View.VISIBLE;
            }else{
                if(isPull) {
                    findViewById<PullRecyclerView>(R.id.pullView).loadError(true);
                }
                showErrorToast(resultString, bean);
            }
        };
        var jsonParams = JsonObject();
        if(isPull) {
            jsonHttp(HttpConfig.addressList(jsonParams), jsonParams, resultCallback);
        }else{
            dialogJsonHttp(true, HttpConfig.addressList(jsonParams), jsonParams, resultCallback);
        }
    }

    /**
     * Deletes the address at adapterPosition on the server, using its id. The row is removed from
     * the adapter only if the BaseBean response passes. The position is captured before the
     * request is sent, so the row removed is whichever one sits at that index when the reply
     * arrives.
     */
    fun delete(adapterPosition: Int) {
        val jsonParams = HttpConfig.createJsonParams();
        var bean = adapter.getItem(adapterPosition);
        jsonParams.addProperty("id", bean?.id);

        val resultCallback: ((Boolean, String)->Unit) = fun(success: Boolean, resultString: String){
            var baseBean = JsonUtil.getBean(resultString, BaseBean::class.java);
            if(success && baseBean != null && baseBean.httpCheck()){
                adapter.remove(adapterPosition);
            }else{
                showErrorToast(resultString, baseBean);
            }
        };
        dialogJsonHttp(true, HttpConfig.addressDelete(jsonParams), jsonParams, resultCallback);
    }

    /**
     * Builds one right-side item for every row: a button 75 dp wide and full height, with
     * background c_f81231 and the delete label in white. The left menu and viewType are not used.
     */
    private val swipeCreator = SwipeMenuCreator { menu: SwipeMenu, rightMenu: SwipeMenu, viewType: Int ->
        val deleteItem = SwipeMenuItem(this);
        deleteItem.setWidth(DisplayUtil.dp2px(this, 75F));
        deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        deleteItem.setBackgroundColorResource(R.color.c_f81231);
        deleteItem.setText(R.string.delete);
        deleteItem.setTextColorResource(android.R.color.white);
        deleteItem.setTextSize(18);
        rightMenu.addMenuItem(deleteItem);
    };
}
