package com.ixdevo.mydocpro.models.v4;

/**
 * Part of DoctorProfileResponse; nothing reads its fields.
 */
public class Endpoint {
}
