package com.ixdevo.mydocpro.models;

/**
 * Part of Data; nothing reads its fields.
 */
public class Authentication {
}
