/*
 * Shows a shopping cart in a RecyclerView as one flat list in which each store header row is
 * followed by its goods rows, built from nested store data in resetNotify. Selection state lives
 * on the goods beans themselves, and every toggle recomputes the selected total and the
 * all-selected flag and reports them through ShopCarHelper. Quantity changes go through a JSON
 * request on the hosting BaseUI, and the local bean changes only after the reply passes its check.
 * The context must be a BaseUI, because both the quantity request and the number dialog cast it.
 */
package com.selnotro.b2b.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.base.library.adapter.RecyclerHolder
import com.base.library.showErrorToast
import com.base.library.ui.BaseUI
import com.base.library.utils.ArithUtil
import com.base.library.utils.JsonUtil
import com.selnotro.b2b.R
import com.selnotro.b2b.bean.ShopCarBean.CarCommodity
import com.selnotro.b2b.bean.ShopCarBean.CarStore
import com.selnotro.b2b.bean.ShopCarNumSetBean
import com.selnotro.b2b.config.MallGlideApp
import com.selnotro.b2b.dialog.UpdateNumberDialog
import com.selnotro.b2b.http.HttpConfig

class ShopCarAdapter(val mContext: Context, private val helper: ShopCarHelper) : RecyclerView.Adapter<RecyclerHolder>() {
    private var datas: List<CarStore>? = null;
    /**
     * Flattened rows derived from datas, mixing CarStore and CarCommodity objects; it is rebuilt
     * only in resetNotify, so changes to datas must be followed by that call.
     */
    private val itemList = mutableListOf<Any>();

    companion object {
        const val headerType = 0;
        const val bodyType = 1;
    }

    /**
     * Joins the cartsId of every selected goods across all stores, so selected ids a and c give
     * "a,c"; it returns an empty string when nothing is selected.
     */
    fun getSelectIds(): String {
        var ids: String = "";
        datas?.forEach {
            it.goodsList?.forEach {
                if (it.isSelect) {
                    ids += "," + it.cartsId;
                }
            }
        }
        // drop the leading comma
        if (ids.length > 0) {
            ids = ids.substring(1);
        }
        return ids;
    }

    fun allSelect(select:Boolean){
        datas?.forEach {
            it.goodsList?.forEach {
               it.isSelect=select
            }
        }
        // The total is recomputed before the redraw so the host sees the new sum.
        dataChange();
        notifyDataSetChanged();
    }
    /**
     * Sums price times quantity over selected goods using ArithUtil string arithmetic, with a
     * missing price counted as "0"; for example, price "2.5" with quantity 3 adds "7.5". allHas
     * turns false at the first unselected goods, so it stays true when the cart holds no goods.
     */
    private fun dataChange() {
        var sumPrice = "0.0";
        var allHas = true;
        datas?.forEach {
            it.goodsList?.forEach {
                if (it.isSelect) {
                    var price = ArithUtil.mul(it.price ?: "0", it.quantity.toString());
                    sumPrice = ArithUtil.add(sumPrice, price)
                } else {
                    allHas = false;
                }
            }
        }
        helper.selectChange(allHas, sumPrice);
    }


    /**
     * True when at least one goods in the store is selected; this drives the header check icon.
     */
    private fun hasSelect(store: CarStore): Boolean {
        var has = false;
        store.goodsList?.forEach {
            if (!has && it.isSelect) {
                has = true
            }
        }
        return has;
    }

    /**
     * Stores with a null or empty goods list are skipped, so no header appears without goods;
     * stores A with two goods and B with none give three rows: A, A1, A2.
     */
    fun resetNotify(resetBeans: List<CarStore>?) {
        datas = resetBeans;
        itemList.clear();
        resetBeans?.forEach {
            val goods = it.goodsList;
            if (goods == null || goods.isEmpty()) {
                return@forEach
            }
            itemList.add(it);
            itemList.addAll(goods);

        }
        notifyDataSetChanged();
        dataChange();
    }

    /**
     * Throws ClassCastException if the position is a header row.
     */
    fun getCarCommodity(position: Int): CarCommodity {
        return itemList.get(position) as CarCommodity;
    }

    /**
     * Removes the first goods whose cartsId matches and rebuilds the rows; the return leaves the
     * whole function right after the removal, so iteration never continues over the list it just
     * changed.
     */
    fun delCarCommodity(id: String) {
        datas?.forEach {
            it.goodsList?.forEach { c ->
                if (c.cartsId == id) {
                    (it.goodsList as MutableList<CarCommodity>).remove(c)
                    resetNotify(datas)
                    return;
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size;
    }

    override fun getItemViewType(position: Int): Int {
        val item = itemList[position];
        return if (item is CarStore) {
            headerType;
        } else {
            bodyType;
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val inflate: View;
        if (viewType == headerType) {
            inflate = LayoutInflater.from(mContext).inflate(R.layout.item_mall_shop_car, parent, false);
        } else {
            inflate = LayoutInflater.from(mContext).inflate(R.layout.item_mall_shop_car_commodity, parent, false);
        }
        return RecyclerHolder(inflate);
    }


    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        if (getItemViewType(position) == headerType) {
            onBindViewHolder(holder, itemList[position] as CarStore);
        } else {
            onBindViewHolder(holder, itemList[position] as CarCommodity)
        }
    }

    fun onBindViewHolder(holder: RecyclerHolder, bean: CarStore) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.tvStoreName).text = bean.storeName;
            findViewById<ImageView>(R.id.btnAllSelect).isSelected = hasSelect(bean);

            // Sets every goods in the store to the inverse of the button's current state, so a
            // partly selected store becomes fully unselected.
            findViewById<ImageView>(R.id.btnAllSelect).setOnClickListener {
                bean.goodsList?.forEach { goods ->
                    goods.isSelect = !it.isSelected;
                }
                dataChange();
                notifyDataSetChanged();
            }

            findViewById<TextView>(R.id.btnCouPon).setOnClickListener {
                // The coupon action needs a storeId and does nothing without one.
                if (bean.storeId == null) return@setOnClickListener;
                helper.makeDiscountCoupon(bean.storeId!!);
            }
        }
    }


    fun onBindViewHolder(holder: RecyclerHolder, bean: CarCommodity) {
        holder.itemView.apply {
            findViewById<ImageView>(R.id.ivStoreCheck).isSelected = bean.isSelect;
            MallGlideApp.loadOss(mContext, bean.picture, findViewById(R.id.ivIcon));
            findViewById<TextView>(R.id.tvTitle).text = bean.name;
            findViewById<TextView>(R.id.tvDesign).text = bean.attributeText;
            findViewById<TextView>(R.id.tvPrice).text = String.format(mContext.getString(R.string.dollar)+bean.price);
            findViewById<TextView>(R.id.etNum).text = bean.quantity.toString();
            // Reset on every bind because holders are reused between rows.
            findViewById<TextView>(R.id.tvNumError).visibility = View.INVISIBLE;
            findViewById<ImageView>(R.id.ivStoreCheck).setOnClickListener {
                bean.isSelect = !bean.isSelect;
                dataChange();
                notifyDataSetChanged();
            }
            findViewById<ImageView>(R.id.btnReduce).setOnClickListener {
                // The minus button stops at a quantity of 1.
                if (bean.quantity < 2) {
                    return@setOnClickListener
                }
                setNum(bean, bean.quantity - 1);
            }
            findViewById<ImageView>(R.id.btnAdd).setOnClickListener {
                setNum(bean, bean.quantity + 1);
            }

            findViewById<TextView>(R.id.etNum).setOnClickListener {
                showUpdateDialog(bean);
            }

        }
    }

    private var updateDialog: UpdateNumberDialog? = null;

    /**
     * A single dialog is reused for all rows; setCommodity points it at the tapped bean before it
     * is shown, and the callback receives that goods back.
     */
    private fun showUpdateDialog(bean: CarCommodity) {
        if (updateDialog == null) {
            updateDialog = UpdateNumberDialog(mContext as BaseUI) { num, goods ->
                setNum(goods, num)
            }
        }
        updateDialog!!.setCommodity(bean);
        updateDialog!!.show();
    }

    /**
     * Sends cartsId and the new quantity; on success it takes quantity and price from the reply,
     * redraws and recomputes the total, otherwise it shows an error toast and leaves the bean
     * unchanged.
     */
    private fun setNum(bean: CarCommodity, num: Int) {
        val params = HttpConfig.createJsonParams();
        params.addProperty("cartsId", bean.cartsId);
        params.addProperty("quantity", num);
        mContext as BaseUI;
        mContext.dialogJsonHttp(true, HttpConfig.setShopCarNum(params), params, { isOk, json ->
            val set = JsonUtil.getBean<ShopCarNumSetBean>(json, ShopCarNumSetBean::class.java);
            if (isOk && set != null && set.httpCheck() && set.data != null) {
                bean.quantity = num;
                bean.price = set.data?.price;
                notifyDataSetChanged();
                dataChange();
            } else {
                mContext.showErrorToast(json, set);
            }
        })
    }


    /**
     * Implemented by the host to receive total and all-selected updates and coupon requests per
     * store.
     */
    interface ShopCarHelper {
        fun selectChange(allSelect: Boolean, totalPrice: String);
        fun makeDiscountCoupon(storeId: String);
    }
}
