/*
 * Holds one transaction's date, creditor and total price as nullable strings.
 */
package com.valvalio.toffaha.mobileapp.valueobject

class TransactionModel {
    var date: String? = null
    var creditadBy: String? = null
    var totalPrice: String? = null

}
