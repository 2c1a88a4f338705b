/*
 * Describes a feature by id and name, with its Settings and a group id.
 */
package com.ixdevo.mydocpro.models

/**
 * All four properties are val and non-null, and settings is required.
 */
data class Feature(
    val id: Int,
    val name: String,
    val settings: Settings,
    val feature_group_id: Int
)
