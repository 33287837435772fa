/*
 * Subclass that keeps the full List<UpdateProfileRequestAddressItem> type at runtime so Gson can
 * deserialize it.
 */
package com.valvalio.toffaha.mobileapp.util

import com.valvalio.toffaha.mobileapp.model.updateprofile.UpdateProfileRequestAddressItem
import com.google.gson.reflect.TypeToken

class UpdateProfileAddressListTypeToken: TypeToken<List<UpdateProfileRequestAddressItem>>()
{
}
