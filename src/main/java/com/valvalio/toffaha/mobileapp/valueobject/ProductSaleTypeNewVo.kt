/*
 * Holds one sale option for a product: weight type, quantity, current and previous price, units in
 * two forms, and timestamps. All values are strings that default to empty, and unlike
 * ProductSaleTypeVo it has no Parcel support.
 */
package com.valvalio.toffaha.mobileapp.valueobject

class ProductSaleTypeNewVo {

 var id:String= ""
 var p_id:String = ""
 var weight_type:String = ""
 var description:String = ""
 /**
  * Quantity and both prices are strings, so any arithmetic on them needs parsing first.
  */
 var quantity:String = ""
 var price:String = ""
 var previous_price:String = ""
 var created:String = ""
 var modified:String = ""
 var unit_type:String = ""
 var unit_type_ar:String = ""


 /**
  * Lists all eleven fields in declaration order, each quoted.
  */
 override fun toString(): String {
  return "ProductSaleTypeNewVo{" +
          "id='" + id + '\''.toString() +
          ", p_id='" + p_id + '\''.toString() +
          ", weight_type='" + weight_type + '\''.toString() +
          ", description='" + description + '\''.toString() +
          ", quantity='" + quantity + '\''.toString() +
          ", price='" + price + '\''.toString() +
          ", previous_price='" + previous_price + '\''.toString() +
          ", created='" + created + '\''.toString() +
          ", modified='" + modified + '\''.toString() +
          ", unit_type='" + unit_type + '\''.toString() +
          ", unit_type_ar='" + unit_type_ar + '\''.toString() +
          '}'.toString()
 }
}
