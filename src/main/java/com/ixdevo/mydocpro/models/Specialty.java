package com.ixdevo.mydocpro.models;

/**
 * Item of LaunchData.specialities; nothing reads its fields.
 */
public class Specialty {
}
