/*
 * Holds one product image record as six mutable string fields that default to empty.
 */
package com.valvalio.toffaha.mobileapp.valueobject

class ProductImageVo {
    var id:String = ""
    var p_id :String = ""
    var p_image:String = ""
    var created_date:String = ""
    var modified_date:String= ""
    var status:String = ""

    /**
     * Each value is wrapped in single quotes, so an empty field shows as '' instead of vanishing
     * from the log.
     */
    override fun toString(): String {
        return "ProductImageVo{" +
                "id='" + id + '\''.toString() +
                ", p_id='" + p_id + '\''.toString() +
                ", p_image='" + p_image + '\''.toString() +
                ", created_date='" + created_date + '\''.toString() +
                ", modified_date='" + modified_date + '\''.toString() +
                ", status='" + status + '\''.toString() +
                '}'.toString()
    }
}
