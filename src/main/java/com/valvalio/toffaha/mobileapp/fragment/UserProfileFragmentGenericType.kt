/*
 * Gson type token for Any, which carries no element type information.
 */
package com.valvalio.toffaha.mobileapp.fragment

import com.google.gson.reflect.TypeToken

internal class UserProfileFragmentGenericType : TypeToken<Any>()
