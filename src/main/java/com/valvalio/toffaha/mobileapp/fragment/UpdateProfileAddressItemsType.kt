/*
 * Gson type token that keeps the full List<UpdateProfileRequestAddressItem?>? type, which erasure
 * would otherwise drop at runtime.
 */
package com.valvalio.toffaha.mobileapp.fragment

import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestAddressItem
import com.google.gson.reflect.TypeToken

internal class UpdateProfileAddressItemsType :
    TypeToken<List<UpdateProfileRequestAddressItem?>?>()
