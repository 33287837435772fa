/*
 * Groups one search result: a type string plus an optional category, product, image list and
 * sale-type list. Any of these may stay null, and toString then prints "null" for it.
 */
package com.valvalio.toffaha.mobileapp.valueobject

public class SearchVo {
    var type: String = ""
    var categoryVo: CategoryVo? = null
    var productVo: ProductVo? = null
    var listProductImageVo: List<ProductImageVo>? = null
    var listProductSaleTypeNewVo: List<ProductSaleTypeNewVo>? = null

    override fun toString(): String {
        return "SearchVo{" +
                "type='" + type + '\'' +
                ", categoryVo=" + categoryVo +
                ", productVo=" + productVo +
                ", listProductImageVo=" + listProductImageVo +
                ", listProductSaleTypeNewVo=" + listProductSaleTypeNewVo +
                '}'
    }
}
