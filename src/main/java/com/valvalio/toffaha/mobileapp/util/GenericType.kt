package com.valvalio.toffaha.mobileapp.util

import com.google.gson.reflect.TypeToken

/**
 * Type for a Generic TypeToken
 */
class GenericType<T> : TypeToken<T>()
