/*
 * Models a product-detail response: data bundles the product's Details, one comment, its pictures,
 * parameter groups, selectable attributes and purchasable item combinations. Almost every property
 * has a private setter, so outside code can read but not assign it; isCollection, event and select
 * are the only writable exceptions. Every value starts as null except stockQuantity, which starts
 * at 0.
 */
package com.selnotro.b2b.bean

import com.base.library.bean.BaseBean
import com.selnotro.b2b.event.BoothSelectEvent

class CommodityDetailsBean : BaseBean() {
    var data: Data? = null
        private set

    /**
     * Groups the parts of one detail response; each of them may be null.
     */
    class Data {
        var goodsModel: Details? = null
            private set
        /**
         * Reuses the comment type nested in EvaluateBean, so this holds a single Evaluate rather
         * than a list.
         */
        var goodsComment: EvaluateBean.Evaluate? = null
            private set
        var itemsList: List<MatchingAttr>? = null
            private set
        var pictureList: List<Picture>? = null
            private set
        var propertyList: List<ProductParams>? = null
            private set
        var attributeList: List<Attribute>? = null
            private set
    }

    class Details {
        var goodsId: String? = null
            private set
        var cateId: String? = null
            private set
        var code: String? = null
            private set
        var picture: String? = null
            private set
        var name: String? = null
            private set
        /**
         * Typed as Any, unlike the String fields around it, so readers must check its runtime type
         * before use; appContents is a separate String.
         */
        var contents: Any? = null
            private set
        var appContents: String? = null
            private set
        var quantity: String? = null
            private set
        var salesQuantity: String? = null
            private set
        var unit: String? = null
            private set
        var isNoReason: String? = null
            private set
        var client: String? = null
            private set
        var salesModel: String? = null
            private set
        var sku: String? = null
            private set
        var freightType: String? = null
            private set
        var freightAmount: String? = null
            private set
        var whetherStock: String? = null
            private set
        var salesTime: String? = null
            private set
        var brandId: String? = null
            private set
        var originalPrice: String? = null
            private set
        var salesPrice: String? = null
            private set
        /**
         * Paired min and max values for quantity, price and original price, all Strings that
         * callers must parse.
         */
        var minQuantity: String? = null
            private set
        var minPrice: String? = null
            private set
        var minOriginalPrice: String? = null
            private set
        var maxQuantity: String? = null
            private set
        var maxPrice: String? = null
            private set
        var maxOriginalPrice: String? = null
            private set
        var beAQuantity: String? = null
            private set
        var beBQuantity: String? = null
            private set
        var bePrice: String? = null
            private set
        var beOriginalPrice: String? = null
            private set
        var storeId: String? = null
            private set
        var commentNum: String? = null
            private set
        /**
         * The only writable property in Details, so its value can change after the object is
         * built.
         */
        var isCollection: String? = null
        var vrUrl: String? = null
            private set
        var shareUrl: String? = null
            private set
        var currentTime: String? = null
            private set
    }

    class Picture {
        var id: String? = null
            private set
        var picture: String? = null
            private set
    }

    /**
     * One purchasable combination; attributeIds is a single String rather than a list.
     */
    class MatchingAttr {
        var itemsId: String? = null
            private set
        var attributeIds: String? = null
            private set
        var boothType: String? = null
            private set
        /**
         * An Int defaulting to 0, the only numeric field in this file, so it needs no parsing and
         * is never null.
         */
        var stockQuantity = 0
            private set
        var picture: String? = null
            private set
        var salesPrice: String? = null
            private set
        var attributeText: String? = null
            private set

        /**
         * Writable holder for a BoothSelectEvent, null until assigned.
         */
        var event: BoothSelectEvent? = null
    }

    class ProductParams {
        var propertyId: String? = null
            private set
        var propertyName: String? = null
            private set
        var valueList: List<ProductValue>? = null
            private set
    }

    class ProductValue {
        var propertyValueId: String? = null
            private set
        var propertyValue: String? = null
            private set
    }

    class Attribute {
        var attributeId: String? = null
            private set
        var attributeName: String? = null
            private set
        var valueList: List<AttributeValue>? = null
            private set

        /**
         * Writable and null by default; unlike valueList it can be set from outside, holding one
         * AttributeValue for this attribute.
         */
        var select: AttributeValue? = null
    }

    class AttributeValue {
        var attributeValueId: String? = null
            private set
        var attributeValueName: String? = null
            private set
    }
}
