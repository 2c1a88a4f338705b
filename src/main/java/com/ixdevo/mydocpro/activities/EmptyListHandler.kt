/*
 * A shared no-op callback for code lists, passed where a list handler is required.
 */
package com.ixdevo.mydocpro.activities

import com.ixdevo.mydocpro.models.ICDCodeData

internal class EmptyListHandler : (List<ICDCodeData>) -> Unit {
    override fun invoke(codes: List<ICDCodeData>) {
        // The list is ignored.
    }

    companion object {
        val instance = EmptyListHandler()
    }
}
