/*
 * Holds one product record: id, category, a base and an _en name, a base and an _en description,
 * availability, barcode, dates, status and image. Every field is a mutable string that defaults to
 * empty.
 */
package com.valvalio.toffaha.mobileapp.valueobject

class ProductVo {
    var p_id:String = ""
    var cat_id: String = ""
    var p_name: String = ""
    var p_name_en: String = ""
    var p_desc: String = ""
    var p_desc_en: String = ""
    /**
     * Availability is text rather than a Boolean, so callers must compare its string value.
     */
    var p_availability: String = ""
    var barcode: String = ""
    var created_date: String = ""
    var modified_date: String = ""
    var status: String = ""
    var p_image: String = ""


    /**
     * Prints all twelve fields quoted in declaration order, so an unset field appears as '' rather
     * than being omitted.
     */
    override fun toString(): String {
        return "ProductVo{" +
                "p_id='" + p_id + '\''.toString() +
                ", cat_id='" + cat_id + '\''.toString() +
                ", p_name='" + p_name + '\''.toString() +
                ", p_name_en='" + p_name_en + '\''.toString() +
                ", p_desc='" + p_desc + '\''.toString() +
                ", p_desc_en='" + p_desc_en + '\''.toString() +
                ", p_availability='" + p_availability + '\''.toString() +
                ", barcode='" + barcode + '\''.toString() +
                ", created_date='" + created_date + '\''.toString() +
                ", modified_date='" + modified_date + '\''.toString() +
                ", status='" + status + '\''.toString() +
                ", p_image='" + p_image + '\''.toString() +
                '}'.toString()
    }
}
