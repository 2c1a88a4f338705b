/*
 * Captures List<ICDCodeData> as a runtime type for Gson serialization.
 */
package com.ixdevo.mydocpro.activities

import com.google.gson.reflect.TypeToken
import com.ixdevo.mydocpro.models.ICDCodeData

internal class BillingCodeTypeToken : TypeToken<List<ICDCodeData>>()
