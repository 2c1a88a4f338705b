package com.ixdevo.mydocpro

/** The view ids under the name the Kotlin screens use: Id.x is R.id.x. */
typealias Id = R.id
