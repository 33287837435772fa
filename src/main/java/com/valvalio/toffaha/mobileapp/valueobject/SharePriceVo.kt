/*
 * Holds one category-and-product price entry with English and Arabic names and units as non-null
 * strings that default to empty. It has no behaviour beyond toString.
 */
package com.valvalio.toffaha.mobileapp.valueobject

class SharePriceVo {
    var cat_id: String = ""
    var cat_name_ar: String = ""
    var cat_name: String = ""
    var product_name: String = ""
    var product_name_ar: String = ""
    var product_id: String = ""
    /**
     * price_difference and price_flag are plain text, so any sum or comparison needs the caller to
     * parse them first.
     */
    var price_difference: String = ""
    var price_flag: String = ""
    var product_unit: String = ""
    var product_unit_ar: String = ""
    var description: String = ""
    var type: String = ""

    /**
     * Each value is wrapped in single quotes, so an unset field prints as '' and can be told apart
     * from a missing key.
     */
    override fun toString(): String {
        return "SharePriceVo{" +
                "cat_id='" + cat_id + '\'' +
                ", cat_name_ar='" + cat_name_ar + '\'' +
                ", cat_name='" + cat_name + '\'' +
                ", product_name='" + product_name + '\'' +
                ", product_name_ar='" + product_name_ar + '\'' +
                ", product_id='" + product_id + '\'' +
                ", price_difference='" + price_difference + '\'' +
                ", price_flag='" + price_flag + '\'' +
                ", product_unit='" + product_unit + '\'' +
                ", product_unit_ar='" + product_unit_ar + '\'' +
                ", description='" + description + '\'' +
                ", type='" + type + '\'' +
                '}'
    }
}
