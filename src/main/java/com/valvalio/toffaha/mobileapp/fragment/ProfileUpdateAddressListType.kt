/*
 * Gson type token that keeps the List<UpdateProfileRequestAddressItem> element type past erasure,
 * for deserializing address lists.
 */
package com.valvalio.toffaha.mobileapp.fragment

import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestAddressItem
import com.google.gson.reflect.TypeToken

class ProfileUpdateAddressListType : TypeToken<List<UpdateProfileRequestAddressItem>>()
