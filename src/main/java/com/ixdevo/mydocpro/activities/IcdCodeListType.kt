/*
 * Gson type token that keeps List<ICDCodeData>'s element type for decoding input.
 */
package com.ixdevo.mydocpro.activities

import com.google.gson.reflect.TypeToken
import com.ixdevo.mydocpro.models.ICDCodeData

class IcdCodeListType : TypeToken<List<ICDCodeData>>()
