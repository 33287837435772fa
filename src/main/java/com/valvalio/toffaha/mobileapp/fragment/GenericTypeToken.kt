/*
 * Gson TypeToken subclass that captures the nullable Any type at runtime.
 */
package com.valvalio.toffaha.mobileapp.fragment

import com.google.gson.reflect.TypeToken

class GenericTypeToken : TypeToken<Any?>()
